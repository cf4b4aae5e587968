package app.pen.listener

import com.zendeza.lib.pen.constants.PenConnectState
import com.zendeza.lib.pen.model.DotUnit

/**
 * What a pen device reports to PenManager: its state, battery, live dots and the offline data kept
 * in the pen.
 */
interface PenDataListener {
    fun onConnectStateChanged(state: PenConnectState)

    fun onBatteryLevelChanged(level: Int)

    fun onReceiveDot(dot: DotUnit)

    /** Records of offline data in the pen. */
    fun onOfflineDataCount(count: Int)

    fun onOfflineDataReceive(dot: DotUnit)

    /** Percent of the offline data received. */
    fun onOfflineDataReceiveProgress(progress: Int)
}
