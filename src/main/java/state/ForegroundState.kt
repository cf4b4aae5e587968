package state

import com.zendeza.lib.pen.model.PenInfo
import session.CallbackHolder
import session.ResultCallback

/**
 * The session state while the app is in the foreground: the last pen may connect again by itself.
 */
class ForegroundState : CallbackHolder() {
    override fun checkPen(callback: ResultCallback, pen: PenInfo) {
        callback.onResult("true")
    }
}
