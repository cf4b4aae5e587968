/*
 * Samples at most 16 code points from the first 64 bytes without consuming the buffer. A
 * non-whitespace control character, or a code point cut off at the 64-byte limit, gives false.
 */
package text

import okio.Buffer
import java.io.EOFException

fun Buffer.isProbablyUtf8(): Boolean {
    return try {
        val prefix = Buffer()
        copyTo(prefix, 0, minOf(size, 64))
        repeat(16) {
            if (prefix.exhausted()) return true
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        true
    } catch (e: EOFException) {
        false
    }
}
