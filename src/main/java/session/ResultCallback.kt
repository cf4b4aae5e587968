package session

/**
 * The answer of a session check, as text.
 */
interface ResultCallback {
    fun onResult(result: String?)
}
