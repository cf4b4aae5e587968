package session

/**
 * @des Session
 */


class Session {
    var current: CallbackHolder? = null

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
