/*
 * Wraps android.util.Log behind one switch: every log method does nothing until
 * setDebugEnabled(true), since debugEnabled starts false. The plain methods take the caller's tag,
 * while the Caller variants build a tag from the stack, and that stack walk runs only inside the
 * enabled branch.
 */
package app.account

import android.text.TextUtils
import android.util.Log

object AppLogger {

    private val lineSeparator: String? = System.getProperty("line.separator")

    // 默认关闭 debug
    private var debugEnabled = false

    /**
     * Reads the frame at fixed index 4 of the current stack and formats its short class name and
     * method, so a frame for app.ui.Foo.bar gives "NoteApp,Foo.bar()". TAG is a non-empty
     * constant, so the prefix is always added. Adding a call layer between a public method and
     * here shifts which frame is named.
     */
    private fun callerName(): String {
        val TAG = "NoteApp"
        val currentThread = Thread.currentThread()
        val stackTrace = currentThread.stackTrace
        val currentStackTrace = stackTrace[4]
        var tag: String
        tag = try {
            var className = currentStackTrace.className
            className = className.substring(className.lastIndexOf(".") + 1)
            String.format("%s.%s()", className, currentStackTrace.methodName)
        } catch (e: IndexOutOfBoundsException) {
            return TAG
        }
        return if (!TextUtils.isEmpty(TAG)) "$TAG,$tag" else tag
    }

    @JvmStatic
    fun logDebug(tag: String, msg: String?) {
        if (debugEnabled) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun logErrorCaller(msg: String) {
        if (debugEnabled) {
            Log.e(callerName(), msg)
        }
    }

    @JvmStatic
    fun logError(tag: String, msg: String) {
        if (debugEnabled) {
            Log.e(tag, msg)
        }
    }

    @JvmStatic
    fun logInfoCaller(msg: String) {
        if (debugEnabled) {
            Log.i(callerName(), msg)
        }
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        if (debugEnabled) {
            Log.i(tag, msg)
        }
    }

    /**
     * 开关 debug 输出
     */
    @JvmStatic
    fun setDebugEnabled(enabled: Boolean) {
        this.debugEnabled = enabled
    }

    @JvmStatic
    fun logWarn(tag: String, msg: String) {
        if (debugEnabled) {
            Log.w(tag, msg)
        }
    }
}
