/*
 * Coroutine exception handler that acts only on API levels 26 and 27. There it passes the
 * exception to the platform's uncaught-exception pre-handler, which it reaches through reflection
 * on Thread. On other levels it does nothing.
 */
package app.threading

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class UncaughtPreHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
    // Holds `this` until the reflective lookup has been done once
    @Volatile
    private var preHandler: Any? = this

    private fun findPreHandler(): Method? {
        var hook = preHandler
        // After the first lookup the field holds either the Method or null, so later calls return
        // that cached result without reflecting again.
        if (hook !== this) return hook as Method?

        hook = try {
            Thread::class.java
                .getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
        } catch (_: Throwable) {
            null
        }
        preHandler = hook
        return hook
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..<Build.VERSION_CODES.P) {
            // invoke(null) calls the static getter, and a result that is not an
            // UncaughtExceptionHandler is ignored.
            val hook = findPreHandler()?.invoke(null)
            (hook as? Thread.UncaughtExceptionHandler)?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
