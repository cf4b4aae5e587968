package session

/**
 * The session's answer to a request, e.g. "true" when a found pen may be connected.
 */
interface ResultCallback {
    fun onResult(result: String?)
}
