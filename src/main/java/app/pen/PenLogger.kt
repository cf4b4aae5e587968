/*
 * Wraps android.util.Log behind one global switch, so once setEnabled(false) is called every
 * logging call is dropped. The one-argument forms build their tag from the calling class and
 * method.
 */
package app.pen

import android.text.TextUtils
import android.util.Log

object PenLogger {

    /**
     * 设置为true是打开log,设置false是关闭log
     */
    private var enabled = true

    @JvmStatic
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    @JvmStatic
    fun debug(msg: String) {
        if (enabled) {
            Log.d(callerTag(), msg)
        }
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (enabled) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun error(msg: String) {
        if (enabled) {
            Log.e(callerTag(), msg)
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        if (enabled) {
            Log.e(tag, msg)
        }
    }

    private fun callerTag(): String {
        // Index 4 assumes callerTag is called straight from a public logging method; one more call
        // in between would tag the wrong frame.
        val stackTraceElement = Thread.currentThread().stackTrace[4]
        var tag = try {
            val fullClass = stackTraceElement.className
            val className = fullClass.substring(fullClass.lastIndexOf(".") + 1)
            // For a caller com.example.Foo.bar this yields Foo.bar(), which then becomes
            // PenLog,Foo.bar().
            String.format("%s.%s()", className, stackTraceElement.methodName)
        } catch (e: IndexOutOfBoundsException) {
            // A stack too shallow for index 4 falls back to the plain PenLog tag.
            Log.d("PenLog", e.toString())
            return "PenLog"
        }
        if (!TextUtils.isEmpty("PenLog")) {
            tag = "PenLog,$tag"
        }
        return tag
    }

    @JvmStatic
    fun info(msg: String) {
        if (enabled) {
            Log.i(callerTag(), msg)
        }
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        if (enabled) {
            Log.i(tag, msg)
        }
    }
}
