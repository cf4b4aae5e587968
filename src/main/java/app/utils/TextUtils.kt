/*
 * Helpers that convert dp to pixels, split text into lines or words, and parse HTML into styled
 * text.
 */
package app.utils

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.TypedValue

fun dpToPx(context: Context, dp: Int) = TypedValue
    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
    .toInt()

fun splitLines(source: String): List<String> {
    return listOf(*source.split("\n").toTypedArray())
}

fun toSpanned(content: String): Spanned {
    // From API 24 a mode flag is required; legacy mode matches the older one-argument parse.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(content)
    }
}

/**
 * Splits on each single whitespace character, so "a  b" gives a, an empty string, and b.
 */
fun splitWords(source: String) = source.split(Regex("\\s"))
