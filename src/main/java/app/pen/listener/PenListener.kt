package app.pen.listener

import com.zendeza.lib.pen.model.PenInfo

/**
 * Connection and battery news of the pen, from PenManager to the screen that shows the pen.
 */
interface PenListener {
    fun onConnecting(mac: String)

    fun onConnected(penInfo: PenInfo)

    fun onConnectFailed()

    fun onDisconnected()

    fun onBatteryChanged(level: Int, isCharge: Boolean)

    /** A level that says nothing about charging. */
    fun onBatteryChanged(level: Int) = onBatteryChanged(level, false)
}
