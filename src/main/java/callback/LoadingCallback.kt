package callback

/**
 * Asked by a boundary callback whether local work is still pending (NoteBookRepository2 hands in its queue check).
 */
typealias LoadingCallback<T> = () -> T
