package h5

/** Formats a stack trace for a log line, one frame per line or, when compact, only the first frame. */
object StackTraceUtils {
    @JvmStatic
    fun formatStackTrace(trace: Array<StackTraceElement>, compact: Boolean): String =
        (if (compact) trace.take(1) else trace.toList()).joinToString("<br/>") { "at $it" }
}
