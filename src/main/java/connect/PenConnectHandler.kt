package connect

import app.pen.PenLogger
import app.pen.PenManager

/**
 * What the app does once a pen reports itself connected: the connection is logged.
 */
object PenConnectHandler {
    fun onPenConnected() {
        val pen = PenManager.getInstance().getPenInfo()
        PenLogger.info("PenConnectHandler", "pen connected: ${pen?.name} ${pen?.macAddress}")
    }
}
