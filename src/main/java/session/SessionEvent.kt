package session

/**
 * An event of the app's session, handed to a Callback.
 */
class SessionEvent
