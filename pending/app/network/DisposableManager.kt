package app.network

object DisposableManager {
    /**
     * One container for the whole process. Disposables are only ever added here.
     */
    private val disposables: v7.a_2 = v7.a_2()

    fun add(disposable: v7.b_2) {
        disposables.b(disposable)
    }
}
