package session

/**
 * Entry to the app's session, whose current state decides whether a found pen may connect on its
 * own.
 */
class SessionManager private constructor() {

    fun getProvider(): Session? = Session.getInstance()

    companion object {
        private val INSTANCE = SessionManager()

        @JvmStatic
        fun getInstance(): SessionManager = INSTANCE
    }
}
