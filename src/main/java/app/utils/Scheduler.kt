/*
 * Runs a lambda on a new background thread, after a delay, or on the main looper.
 */
package app.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object Scheduler {
    fun runInBackground(body: () -> Unit) {
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(Runnable(body))
        // Shutdown lets the submitted task finish, and then the executor's thread ends.
        executor.shutdown()
    }

    /**
     * Handler() binds to the calling thread's looper, so the caller needs a Looper.
     */
    fun runDelayed(timeoutMs: Long = Defaults.timeoutMs, body: () -> Unit) =
        Handler().postDelayed(Runnable(body), timeoutMs)

    fun runOnMainThread(body: () -> Unit) {
        Handler(Looper.getMainLooper()).post(Runnable(body))
    }
}
