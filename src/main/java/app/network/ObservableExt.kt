package app.network

import app.account.AppLogger
import com.zendeza.zytnote.model.BaseEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.subscribe(response: (T) -> Unit) {
    // Errors are still logged by subscribeWithError, but nothing else reacts to them.
    subscribeWithError(response) { }
}

fun <T> Observable<T>.subscribeWithError(response: (T) -> Unit, throwable: (Throwable) -> Unit) {
    this.subscribeOn(
            Schedulers.io()
    ).observeOn(
            AndroidSchedulers.mainThread()
    ).subscribe({ result ->
        AppLogger.logInfoCaller(result.toString())
        // response runs before errorCodeTips. An answer without the envelope (the STS
        // credentials) has no error code to show.
        response(result)
        (result as? BaseEntity<*>)?.errorCodeTips()
    }) { e ->
        AppLogger.logErrorCaller(e.toString())
        throwable(e)
    }.addDisposable()
}

fun Disposable.addDisposable() {
    DisposableManager.add(this)
}

// The same calls in the function form that callers write, subscribe(call) { ... }: written as
// call.subscribe { ... }, Observable's own subscribe(Consumer) would be picked instead.
@JvmName("subscribeCall")
fun <T> subscribe(call: Observable<T>, response: (T) -> Unit) = call.subscribeWithError(response) { }

@JvmName("subscribeCall")
fun <T> subscribe(call: Observable<T>, response: (T) -> Unit, throwable: (Throwable) -> Unit) =
    call.subscribeWithError(response, throwable)

@JvmName("subscribeWithErrorCall")
fun <T> subscribeWithError(call: Observable<T>, response: (T) -> Unit, throwable: (Throwable) -> Unit) =
    call.subscribeWithError(response, throwable)
