package session

import com.zendeza.lib.pen.model.PenInfo

/**
 * @des CallbackHolder
 */
open class CallbackHolder {
    /**
     * Null until assigned; a new holder has no callback.
     */
    var callback: Callback? = null

    /** Answers "true" when the found pen may connect by itself; this state does not allow it. */
    open fun checkPen(callback: ResultCallback, pen: PenInfo) {
        callback.onResult("false")
    }
}
