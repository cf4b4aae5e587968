package app.pen.device

import android.app.Application
import app.pen.listener.PenDataListener
import com.zendeza.lib.pen.constants.PenConnectState
import com.zendeza.lib.pen.model.PenInfo

/**
 * One kind of pen as PenManager drives it: the pen being connected, its connect state, and the
 * listener its events go to. PenManager's calls are handed to the device's own operations, which
 * each device overrides under one name or the other.
 */
abstract class BasePenDevice {
    @JvmField
    protected var penInfo: PenInfo? = null

    @JvmField
    protected var dataListener: PenDataListener? = null

    @JvmField
    protected var connectState = PenConnectState.DISCONNECTED

    abstract fun init(application: Application)

    /** Starts connecting to penInfo's pen; false when it cannot start. */
    abstract fun connect(): Boolean

    fun getPenInfo(): PenInfo? = penInfo

    fun setPenInfo(info: PenInfo?) {
        penInfo = info
    }

    fun setDataListener(listener: PenDataListener?) {
        dataListener = listener
    }

    protected fun updateConnectState(state: PenConnectState) {
        connectState = state
    }

    fun getConnectState(): PenConnectState = currentConnectState()

    fun getPenStatus(): PenConnectState = getPenState()

    open fun currentConnectState(): PenConnectState = connectState

    open fun getPenState(): PenConnectState = connectState

    open fun disconnect() = connectByAddress()

    /** Starts reading the offline data kept in the pen. */
    open fun startPenDataStream() = requestOfflineData()

    /** Ends an offline import: the pen's copy of the data is deleted. */
    open fun stopDataStream() = deleteOfflineData()

    /** Asks again how many offline records the pen holds. */
    open fun stopOfflineSync() = refreshDotMemory()

    /** Asks the pen for its battery level. */
    open fun stopPenCommAgent() = requestBatteryInfo()

    open fun connectByAddress() {}

    open fun requestOfflineData() {}

    open fun deleteOfflineData() {}

    open fun refreshDotMemory() {}

    open fun requestBatteryInfo() {}
}
