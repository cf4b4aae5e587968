/*
 * Keeps one pen connection for the app through a single PenManager instance. It scans for the last
 * saved pen, asks the session whether that pen may connect, then wraps it in a device object and
 * listens to its events. Those events reach dataListener, which updates the connection fields,
 * saves the last address and type, runs the one-minute poll timer, rescans after a disconnect, and
 * passes dots, offline progress and battery levels to listeners on the main thread. Live dots go
 * to one screen callback at a time, and only dots it accepts reach PenStrokeCache. initialize must
 * run first.
 */
package app.pen

import android.app.Application
import app.pen.device.BasePenDevice
import app.pen.device.DotPenDevice
import app.pen.device.PenT111
import app.pen.listener.OfflineDataListener
import app.pen.listener.PenDataListener
import app.pen.listener.PenListener
import color.ColorResolver
import com.hwangjr.rxbus.RxBus
import com.zendeza.lib.pen.cache.PenStrokeCache
import com.zendeza.lib.pen.cache.PreferenceStore
import com.zendeza.lib.pen.constants.PenConnectState
import com.zendeza.lib.pen.constants.PenType
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import session.ResultCallback
import session.SessionManager
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class PenManager {
    /**
     * lateinit, so reading it before initialize throws; the weak reference leaves the Application
     * collectable.
     */
    private lateinit var application: WeakReference<Application>
    private var stateListener: PenListener? = null
    private var offlineListener: OfflineDataListener? = null
    /**
     * True means a DISCONNECTED event does not start a new scan; CONNECTED resets it to false.
     */
    private var autoReconnect = false
    private var penDevice: BasePenDevice? = null
    private var penCallback: ((DotUnit) -> Boolean)? = null
    private var reconnectTask: ScheduledFuture<*>? = null
    private val dotQueue = LinkedBlockingQueue<DotUnit>()
    private val handedOnDots = ArrayList<DotUnit>()
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(2)
    /**
     * Set while one found pen is being checked or connected, so repeated scan hits for the same
     * pen start only one checkPen; cleared on rejection, connect, disconnect and connect failure.
     */
    private var dotCapturing = false

    private val connectListener = object : PenScanner.ScanCallback2 {
        override fun onScanFinished() {
            // no-op
        }

        override fun onPenFound(pen: PenInfo) {
            val last = getLastConnectedAddress()
            // Only the pen whose address matches the saved one is considered, so nothing is
            // connected until an address has been saved.
            if (pen.macAddress == last && !dotCapturing) {
                dotCapturing = true
                // The session decides whether the found pen may be connected
                SessionManager.getInstance().getProvider()?.getSession()?.checkPen(object : ResultCallback {
                    override fun onResult(result: String?) {
                        // Only the exact string "true" connects; null or any other answer clears
                        // the guard so a later scan hit can try again.
                        if (result == "true") {
                            getInstance().connect(pen.name, pen.macAddress, pen.penType)
                        } else {
                            dotCapturing = false
                        }
                    }
                }, pen)
            }
        }
    }

    private val dataListener = object : PenDataListener {
        override fun onOfflineDataReceiveProgress(progress: Int) {
            PenLogger.info(TAG, "onOfflineDataReceiveProgress -> $progress")
            GlobalScope.launch(Dispatchers.Main) {
                offlineListener?.onOfflineProgress(progress)
            }
        }

        override fun onOfflineDataCount(count: Int) {
            PenLogger.info(TAG, "onOfflineDataCount -> $count")
            GlobalScope.launch(Dispatchers.Main) {
                offlineListener?.onOfflineCount(count)
            }
        }

        override fun onOfflineDataReceive(dot: DotUnit) {
            PenStrokeCache.handleDot(dot)
            PenLogger.info(TAG, "onOfflineDataReceive -> $dot")
            // The dot is cached on the calling thread first, and the listener is told later on the
            // main thread.
            GlobalScope.launch(Dispatchers.Main) {
                offlineListener?.onOfflineDotReceived(dot)
            }
        }

        override fun onConnectStateChanged(state: PenConnectState) {
            PenLogger.error(state.toString())
            RxBus.get().post("connect_state", state)
            val mac = penDevice?.getPenInfo()?.macAddress
            val penType = penDevice?.getPenInfo()?.penType
            // The saved type code: T111 gives 1, T333 gives 3, BBB gives 4, any other type gives
            // 0.
            val type = when (penType) {
                PenType.TQL_T111 -> 1
                PenType.TQL_T333 -> 3
                PenType.TQL_BBB -> 4
                else -> 0
            }
            when (state) {
                PenConnectState.CONNECTING -> {
                    PenLogger.error("connecting to $mac")
                    mac?.let {
                        stateListener?.onConnecting(it)
                    }
                }

                PenConnectState.DISCONNECTED -> {
                    // Clearing penDevice makes getConnectState report DISCONNECTED, which lets
                    // reconnect start its scan. The mac logged above was read before this.
                    penDevice = null
                    dotCapturing = false
                    PenLogger.error("$mac disconnected.")
                    cancelTimer()
                    if (!autoReconnect) {
                        reconnect()
                    }
                    stateListener?.onDisconnected()
                }

                PenConnectState.CONNECTED -> {
                    // A non-null mac means getPenInfo was non-null when read, which the !! below
                    // depends on.
                    mac?.let {
                        autoReconnect = false
                        stopService()
                        saveLastConnectedAddress(it)
                        saveLastConnectedType(type)
                        stateListener?.onConnected(penDevice?.getPenInfo()!!)
                        dotCapturing = false
                        // pollDevice first runs 500 ms after connecting, then every 60,000 ms on
                        // the executor thread, until DISCONNECTED cancels it.
                        startTimer(60_000L)
                    }
                }

                PenConnectState.CONNECT_FAILED -> {
                    penDevice = null
                    dotCapturing = false
                    PenLogger.error("connect failed.")
                    stateListener?.onConnectFailed()
                }

                else -> {
                }
            }
        }

        override fun onReceiveDot(dot: DotUnit) {
            // A dot with negative force shows a toast through the application, if it still exists,
            // and is never passed to the callback or the cache.
            if (dot.force < 0.0f) {
                GlobalScope.launch(Dispatchers.Main) {
                    application.get()?.let { it.showToast("type is null") }
                }
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                // The callback is read when the coroutine runs on the main thread, not when the
                // dot arrives; with no callback the result is false and the dot is not cached.
                val result = penCallback?.invoke(dot) ?: false
                if (result) {
                    PenStrokeCache.handleDot(dot)
                }
            }
        }

        override fun onBatteryLevelChanged(level: Int) {
            PenLogger.error(TAG, "batteryLevel -> $level")
            GlobalScope.launch(Dispatchers.Main) {
                val color = when (penDevice?.getPenInfo()?.penType) {
                    // Only a T333 whose level passes ColorResolver.isValidColor takes the
                    // two-argument onBatteryChanged call; every other case uses the one-argument
                    // form.
                    PenType.TQL_T333 -> if (ColorResolver.isValidColor(level)) true else null
                    else -> null
                }
                if (color != null) {
                    stateListener?.onBatteryChanged(level, true)
                } else {
                    stateListener?.onBatteryChanged(level)
                }
            }
        }
    }

    fun setOfflineListener(listener: OfflineDataListener?) {
        offlineListener = listener
    }

    fun getOfflineListener(): OfflineDataListener? = offlineListener

    fun getPenInfo(): PenInfo? = penDevice?.getPenInfo()

    fun setStateListener(listener: PenListener?) {
        stateListener = listener
    }

    fun getStateListener(): PenListener? = stateListener

    /**
     * Null device, null info or a DISCONNECTED pen status all give DISCONNECTED; otherwise the
     * device's own connect state is returned.
     */
    fun getConnectState(): PenConnectState = if (penDevice == null || penDevice?.getPenInfo() == null || penDevice?.getPenStatus() == PenConnectState.DISCONNECTED) {
        PenConnectState.DISCONNECTED
    } else {
        penDevice!!.getConnectState()
    }

    /**
     * Disconnects the pen. With true the DISCONNECTED event skips reconnect(), so the pen stays off
     * (logout, account deletion, the connected-pen dialog); with false it is scanned for again.
     */
    fun setReconnectEnabled(enabled: Boolean) {
        autoReconnect = enabled
        penDevice?.disconnect()
    }

    fun reconnect() {
        // A scan starts only when no pen is connected or connecting and an address has been saved;
        // onPenFound then matches that address.
        if (getConnectState() != PenConnectState.CONNECTED && getConnectState() != PenConnectState.CONNECTING) {
            if (!getLastConnectedAddress().isNullOrEmpty()) {
                PenScanner.getInstance().startScan(connectListener)
            }
        }
    }

    /** Reconnects the last pen when it is in reach; see reconnect(). */
    fun connectIfReady() = reconnect()

    /** Asks the pen for its battery level; the answer comes through onBatteryChanged. */
    fun requestBatteryLevel() = pollDevice()

    fun stopService() {
        PenScanner.getInstance().stopScan()
    }

    fun releaseDevice() {
        penDevice?.stopOfflineSync()
    }

    fun startCollecting() {
        penDevice?.stopDataStream()
    }

    fun setPenCallback(penCallback: (DotUnit) -> Boolean) {
        this.penCallback = penCallback
        // Dots the screen before handed on reach this callback first, in the order the pen sent
        // them, and as the pen's own dots do.
        handedOnDots.forEach { dataListener.onReceiveDot(it) }
        // The replay only queues main-thread coroutines, so clearing the list here does not drop
        // those dots.
        handedOnDots.clear()
    }

    /**
     * A dot the screen in front leaves for the screen whose callback is set next; dropped when
     * none is set before that screen removes its callback.
     */
    fun handOnDot(dot: DotUnit) {
        handedOnDots.add(dot)
    }

    fun removePenCallback(penCallback: (DotUnit) -> Boolean) {
        // The stored callback is cleared only if this is the same function that was registered, so
        // a screen cannot remove another screen's callback or its handed-on dots.
        if (this.penCallback == penCallback) {
            this.penCallback = null
            handedOnDots.clear()
        }
    }

    fun stopCollecting() {
        penDevice?.startPenDataStream()
    }

    private fun startTimer(interval: Long) {
        // Overwrites reconnectTask; cancelTimer only cancels the task stored last.
        reconnectTask = executor.scheduleAtFixedRate({
            pollDevice()
        }, 500L, interval, TimeUnit.MILLISECONDS)
    }

    private fun cancelTimer() {
        reconnectTask?.cancel(true)
    }

    fun pollDevice() {
        penDevice?.stopPenCommAgent()
    }

    fun saveLastConnectedAddress(address: String) {
        PreferenceStore.putString("key_last_connected_pen_address", address)
    }

    fun saveLastConnectedType(type: Int) {
        PreferenceStore.putInt("key_last_connected_pen_type", type)
    }

    fun getLastConnectedAddress(): String? = PreferenceStore.getString("key_last_connected_pen_address")

    fun drainDots(cachedDotCallback: (DotUnit) -> Unit) {
        // Polls until the queue is empty, giving dots to the callback oldest first. A dot offered
        // during the drain is also delivered if it arrives before the queue is seen empty.
        while (true) {
            val unit = dotQueue.poll() ?: break
            cachedDotCallback(unit)
        }
    }

    fun enqueueDot(dot: DotUnit) {
        dotQueue.offer(dot)
    }

    fun isPenConnected(): Boolean = getPenInfo() != null && getConnectState() == PenConnectState.CONNECTED

    fun connect(
        name: String?,
        mac: String,
        penType: PenType
    ): Boolean {
        val info = PenInfo(name, mac, penType)
        // Only T333 and T111 get a device. Any other type returns false before penDevice or its
        // listener changes.
        val penDevice = when (penType) {
            PenType.TQL_T333 -> DotPenDevice.getInstance()
            PenType.TQL_T111 -> PenT111.getInstance()
            else -> return false
        }
        this.penDevice = penDevice
        penDevice.setPenInfo(info)
        penDevice.setDataListener(dataListener)
        // State changes from this attempt arrive later through dataListener.onConnectStateChanged.
        return penDevice.connect()
    }

    /**
     * Stores the application for the toast in onReceiveDot and initialises the two device
     * singletons, the preference store and the scanner before any scan or connect.
     */
    fun initialize(application: Application) {
        this.application = WeakReference(application)
        PenT111.getInstance().init(application)
        PreferenceStore.init(application)
        PenScanner.getInstance().init(application)
        DotPenDevice.getInstance().init(application)
    }

    companion object {
        val TAG: String = PenManager::class.java.simpleName
        /**
         * Created when the companion object is first used, so every getInstance call, including
         * the one in onPenFound, returns this same manager.
         */
        private val instance = PenManager()

        fun getInstance(): PenManager {
            return instance
        }
    }
}
