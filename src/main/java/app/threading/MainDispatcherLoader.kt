/*
 * Builds one main-thread coroutine dispatcher around a Handler whose messages may be asynchronous,
 * so they are not held back by synchronization barriers. createAsyncHandler picks how to make that
 * Handler by platform level: the public factory from API 28 on, a hidden constructor before that,
 * or a plain Handler if neither is reachable. MainDispatcher is built once, when the file is
 * loaded, and is null if building it throws.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

internal fun createAsyncHandler(looper: Looper, async: Boolean): Handler {
    if (!async) {
        return Handler(looper)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val result = Handler::class.java
            .getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper)
        return result as Handler
    }

    // Older platforms only expose the async flag through a hidden constructor
    val ctor = try {
        Handler::class.java
            .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
    } catch (_: NoSuchMethodException) {
        // Without the hidden constructor, messages from this Handler stay synchronous.
        return Handler(looper)
    }
    // The null callback and the true flag ask for asynchronous messages.
    return ctor.newInstance(looper, null, true)
}

@JvmField
internal val MainDispatcher: MainDispatcherBase? = runCatching {
    HandlerDispatcher(createAsyncHandler(Looper.getMainLooper(), true))
}.getOrNull()
