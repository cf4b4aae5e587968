package app.network

import app.account.AppLogger
import com.zendeza.zytnote.model.BaseEntity
import s7.g_2
import v7.b_2

fun <T> g_2<T>.subscribe(response: (T) -> Unit) {
    // Errors are still logged by subscribeWithError, but nothing else reacts to them.
    subscribeWithError(response) { }
}

fun <T> g_2<T>.subscribeWithError(response: (T) -> Unit, throwable: (Throwable) -> Unit) {
    this.o(
            r8.a_2.a()
    ).h(
            u7.a_2.a()
    ).l({ result ->
        AppLogger.logInfoCaller(result.toString())
        // response runs before errorCodeTips. T must be a BaseEntity, or the cast fails after
        // response has already run.
        response(result)
        (result as BaseEntity<*>).errorCodeTips()
    }) { e ->
        AppLogger.logErrorCaller(e.toString())
        throwable(e)
    }.addDisposable()
}

fun b_2.addDisposable() {
    DisposableManager.add(this)
}
