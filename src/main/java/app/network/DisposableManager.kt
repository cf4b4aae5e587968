/*
 * Collects Rx Disposables from anywhere in the app into one CompositeDisposable held by a
 * process-wide singleton object.
 */
package app.network

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object DisposableManager {
    private val disposables: CompositeDisposable = CompositeDisposable()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }
}
