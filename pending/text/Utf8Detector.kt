package text

import ea.b_2
import java.io.EOFException

fun b_2.isProbablyUtf8(): Boolean {
    return try {
        val prefix = b_2()
        X(prefix, 0, minOf(w0(), 64))
        repeat(16) {
            if (prefix.u()) return true
            val codePoint = prefix.u0()
            // Non-whitespace control characters reject the input, while tab and newline pass.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        true
    } catch (e: EOFException) {
        false
    }
}
