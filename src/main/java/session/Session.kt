package session

/**
 * @des Session
 */


class Session {
    var current: CallbackHolder? = null

    /** The state the app is in, which answers the session's checks; null before one is set. */
    fun getSession(): CallbackHolder? = current

    companion object {
        /**
         * One eagerly created instance, shared by every getInstance caller.
         */
        private val INSTANCE = Session()

        @JvmStatic
        fun getInstance(): Session {
            return INSTANCE
        }
    }
}
