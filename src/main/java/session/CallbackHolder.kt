package session

/**
 * @des CallbackHolder
 */
open class CallbackHolder {
    /**
     * Null until assigned; a new holder has no callback.
     */
    var callback: Callback? = null
}
