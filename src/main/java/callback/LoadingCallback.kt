package callback

/**
 * A loader's question whose answer is a T, e.g. whether requests are still queued.
 */
typealias LoadingCallback<T> = () -> T
