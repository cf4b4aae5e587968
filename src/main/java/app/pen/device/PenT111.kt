/*
 * Bridges the pen communication agent's callbacks to the app's data listener: connection callbacks
 * update and broadcast the connect state, status callbacks forward battery level and
 * offline-transfer progress, and every dot is mapped into page coordinates and sent on as a
 * DotUnit. init must run before any other method that uses penCommAgent, because it creates that
 * lateinit agent and registers this object as its callback. CONNECTED is reported only once both
 * penBtFirmware and penTypeSmall are set while ready is false; onSyncFinished clears ready and
 * requests both values again. Online and offline dots share the synchronized handleDot, whose
 * stroke state lives in penDown and the last* fields.
 */
package app.pen.device

import android.app.Application
import com.midera.tqlpencomm.Dot
import com.midera.tqlpencomm.PenCommAgent
import com.midera.tqlpencomm.PenStatus
import com.zendeza.lib.pen.constants.PenConnectState
import com.zendeza.lib.pen.constants.PenType
import com.zendeza.lib.pen.model.DotUnit
import app.pen.PenLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ble.OidFormat
import pen.PenEventListener

/**
 * Only one instance exists, because the constructor is private and callers go through getInstance.
 */
class PenT111 private constructor() : BasePenDevice(), PenEventListener {
    private lateinit var penCommAgent: PenCommAgent
    /**
     * Stops CONNECTED from being reported twice. Only the callback that completes the firmware and
     * type pair reports it.
     */
    private var ready = false
    /**
     * lastPageId and lastBookId are fixed at each pen-down and replaced on a page or book change.
     * lastX and lastY hold the previous mapped position for the synthetic pen-up.
     */
    private var lastPageId = 0
    private var lastBookId = 0
    private var lastX = 0.0f
    private var lastY = 0.0f

    companion object {
        /**
         * This flag is held in the companion object. It becomes true on the first
         * positive-pressure dot of a stroke and false on any zero-pressure dot.
         */
        private var penDown = false
        private val INSTANCE = PenT111()

        fun getInstance(): PenT111 {
            return INSTANCE
        }
    }

    /**
     * Marks the pen as not connected. It reports DISCONNECTED if the state was CONNECTED, and
     * CONNECT_FAILED from any other state, such as CONNECTING.
     */
    override fun onSyncStarted() {
        PenLogger.info("Robin", "onDisconnected")
        penInfo?.isConnected = false
        updateConnectState(
            if (connectState == com.zendeza.lib.pen.constants.PenConnectState.CONNECTED) {
                PenConnectState.DISCONNECTED
            } else {
                PenConnectState.CONNECT_FAILED
            }
        )
        notifyConnectionState()
    }

    override fun onSyncFinished() {
        ready = false
        penCommAgent.reqPenTypeAndNotify()
        penCommAgent.reqPenFirmwareAndNotify()
        penCommAgent.setAutoOnMode(false)
        penCommAgent.checkOfflineDataCount()
        // Battery and LED requests run 2 seconds later in a GlobalScope coroutine, which nothing
        // in this class cancels.
        GlobalScope.launch {
            delay(2000L)
            penCommAgent.reqPenBatteryAndNotify()
            penCommAgent.setEnableLed(true)
        }
    }

    override fun onPenVersionChanged(version: String?) {
    }

    /**
     * Stores the value as penBtFirmware. It reports CONNECTED only if penTypeSmall has already
     * arrived.
     */
    override fun onPenPasswordChanged(password: String?) {
        penInfo?.penBtFirmware = password
        // The local copy shadows the property, so the null check reads one snapshot. Writes go
        // through this.penInfo.
        val penInfo = penInfo
        if (penInfo?.penTypeSmall != null && !ready) {
            PenLogger.info("onReceivePenType: $password")
            ready = true
            this.penInfo?.isConnected = true
            updateConnectState(PenConnectState.CONNECTED)
            notifyConnectionState()
        }
    }

    /**
     * This is the mirror of onPenPasswordChanged. It stores penTypeSmall and completes the pair if
     * penBtFirmware is already set.
     */
    override fun onPenAddressChanged(address: String?) {
        penInfo?.penTypeSmall = address
        val penInfo = penInfo
        if (penInfo?.penBtFirmware != null && !ready) {
            PenLogger.info("onReceivePenBtFirmware: $address")
            ready = true
            this.penInfo?.isConnected = true
            updateConnectState(PenConnectState.CONNECTED)
            notifyConnectionState()
        }
    }

    override fun onLedChanged(ledOn: Boolean) {
    }

    override fun onSoundChanged(soundOn: Boolean) {
    }

    override fun onAutoSaveChanged(autoSaveOn: Boolean) {
    }

    override fun onVibrationChanged(vibrateOn: Boolean) {
    }

    override fun onDisplayChanged(displayOn: Boolean) {
    }

    override fun onMemoryFull(isFull: Boolean) {
    }

    override fun onPowerStateChanged(isOn: Boolean) {
    }

    override fun onAutoPowerChanged(autoPowerOn: Boolean) {
    }

    override fun onTimeSynced(timestamp: Long) {
    }

    override fun onSensorChanged(open: Boolean) {
    }

    override fun onRecordChanged(recording: Boolean) {
        PenLogger.error("onStartOfflineDownload -> $recording")
    }

    override fun onOfflineStateChanged(connected: Boolean) {
    }

    override fun onCalibrationChanged(calibrate: Boolean) {
    }

    override fun onFlashChanged(flash: Boolean) {
    }

    override fun onEraseChanged(erase: Boolean) {
    }

    override fun onHoverChanged(hover: Boolean) {
    }

    override fun onLockChanged(locked: Boolean) {
    }

    override fun onStrokeWidthChanged(width: Int) {
    }

    override fun onPressureChanged(pressure: Int) {
    }

    override fun onPenModeChanged(mode: Int) {
    }

    override fun onTouchChanged(touch: Boolean?) {
    }

    override fun onPenStatusChanged(penStatus: PenStatus?) {
        PenLogger.info("onReceivePenAllStatus : $penStatus-> $penStatus")
        if (penStatus == null) {
            return
        }
        // The !! on the next line means penInfo must be non-null whenever a status arrives.
        penInfo?.batteryLevel = penStatus.mPenBattery
        dataListener?.onBatteryLevelChanged(penInfo?.batteryLevel!!)
    }

    override fun onPageSizeChanged(pageSize: Int, dataSize: Int) {
    }

    override fun onTimeoutChanged(timeout: Int) {
    }

    override fun onPenNameChanged(name: String?) {
    }

    override fun onPenTypeChanged(penType: Int) {
        PenLogger.error("onOfflineDataList -> $penType")
        // The penType value is forwarded as the offline data count.
        dataListener?.onOfflineDataCount(penType)
    }

    override fun onPenMacChanged(address: String?) {
    }

    override fun onDataSizeChanged(size: Int) {
    }

    override fun onReadyChanged(ready: Boolean) {
    }

    override fun onOfflineCount(count: Int) {
        PenLogger.error("onReceiveOfflineProgress -> $count")
        dataListener?.onOfflineDataReceiveProgress(count)
    }

    override fun onOfflineDownloadFinished(success: Boolean) {
        PenLogger.error("onFinishedOfflineDownload -> $success")
        // Only a successful finish reports 100; a failed one sends nothing to the listener.
        if (success) {
            dataListener?.onOfflineDataReceiveProgress(100)
        }
    }

    override fun onOfflineFileChanged(offlineFile: OidFormat?) {
    }

    override fun onOfflineDataCount(count: Int) {
    }

    /**
     * Takes the battery value from this callback and ignores recording.
     */
    override fun onCustomSettingChanged(battery: Int, recording: Boolean) {
        PenLogger.info("onReceivePenBattery : $battery-> $battery")
        penInfo?.batteryLevel = battery
        dataListener?.onBatteryLevelChanged(penInfo?.batteryLevel!!)
    }

    override fun onSignalChanged(rssi: Int) {
    }

    override fun onAngleChanged(angle: Int) {
    }

    private fun notifyConnectionState() {
        PenLogger.info("onConnectStateChanged : $connectState")
        dataListener?.onConnectStateChanged(connectState)
    }

    private fun dispatchDot(
        timestamp: Long,
        pageId: Int,
        bookId: Int,
        x: Float,
        y: Float,
        force: Int,
        dotType: Dot.DotType,
        isOffline: Boolean
    ) {
        // Force is converted to Float, and every unit is tagged as TQL_T111 whatever book it came
        // from.
        val dotUnit = DotUnit().apply {
            this.timestamp = timestamp
            this.pageId = pageId
            this.bookId = bookId
            this.x = x
            this.y = y
            this.force = force.toFloat()
            type = dotType
            penType = PenType.TQL_T111.value
        }
        if (isOffline) {
            dataListener?.onOfflineDataReceive(dotUnit)
        } else {
            dataListener?.onReceiveDot(dotUnit)
        }
    }

    /**
     * Synchronized so that online and offline callbacks cannot interleave their updates to penDown
     * and the last* fields.
     */
    @Synchronized
    private fun handleDot(dot: Dot?, isOffline: Boolean) {
        if (dot == null) {
            return
        }
        PenLogger.info("onReceiveDot offline: $isOffline dot-> $dot")
        val pressure = dot.force
        // This is the same test as pressure < 0. Negative dots are dropped before any stroke state
        // changes.
        if (pressure < 0 && pressure != 0) {
            PenLogger.debug("PenT111", "Pressure=$pressure  Cut!!!!!")
            return
        }
        // Example: force 120 with penDown false gives PEN_DOWN. Next, force 80 with an incoming
        // MOVE type gives PEN_MOVE, and force 0 gives PEN_UP and clears penDown. An incoming
        // PEN_DOWN type restarts the stroke even mid-stroke.
        val resolvedType = if (pressure > 0) {
            if (!penDown || dot.type == Dot.DotType.PEN_DOWN) {
                penDown = true
                Dot.DotType.PEN_DOWN
            } else {
                Dot.DotType.PEN_MOVE
            }
        } else {
            penDown = false
            Dot.DotType.PEN_UP
        }
        dot.type = resolvedType
        val baseX = dot.x
        val baseY = dot.y
        // fx and fy are added as hundredths, so x 10 with fx 25 gives 10.25.
        val resolvedX = baseX + dot.fx / 100.0f
        val resolvedY = baseY + dot.fy / 100.0f
        val resolvedBookId = dot.BookID
        val offsetX: Float
        val offsetY: Float
        // Map raw pen coordinates to page coordinates using the layout of each notebook type
        if (resolvedBookId == 3) {
            // Book 3 subtracts 3.8 on odd pages and 0.1 on even pages. Example: resolvedX 10.25 on
            // page 5 gives 1000 × 6.45 / 66.43537 ≈ 97.09, and resolvedY 12 gives 1414 × 10 /
            // 101.75897 ≈ 138.96.
            val pageFactor = ((1000.0f * (resolvedX - if (dot.PageID % 2 == 1) 3.8f else 0.1f)) / 66.43537f) * 1.0f
            val sizeY = (1414.0f * (resolvedY - 2.0f)) / 101.75897f
            offsetX = pageFactor
            offsetY = sizeY * 1.0f
        } else {
            when (resolvedBookId) {
                0 -> {
                    val sizeX = (1000.0f * (resolvedX - 0.0f)) / 108.51111f
                    val sizeY = (1414.0f * ((resolvedY - 0.0f) + 0.0f)) / 152.63846f
                    offsetX = sizeX * 1.0f
                    offsetY = sizeY * 1.0f
                }
                1 -> {
                    val sizeX = ((resolvedX - 1.0f) * 1000.0f) / 109.24928f
                    val sizeY = (1414.0f * (resolvedY - 1.8f)) / 152.63846f
                    offsetX = sizeX * 1.0f
                    offsetY = sizeY * 1.0f
                }
                4 -> {
                    // Book 4 shifts X by 3.6 only on odd pages and uses its own divisors.
                    val scaledX = resolvedX - if (dot.PageID % 2 == 1) 3.6f else 0.0f
                    val sizeX = (1000.0f * scaledX) / 101.1294f
                    val sizeY = (1414.0f * (resolvedY - 1.8f)) / 145.36996f
                    offsetX = sizeX * 1.0f
                    offsetY = sizeY * 1.0f
                }
                else -> {
                    // Any other book id, including 2, uses book 1's divisors and Y offset but
                    // leaves X unshifted.
                    val sizeX = (1000.0f * (resolvedX - 0.0f)) / 109.24928f
                    val sizeY = (1414.0f * (resolvedY - 1.8f)) / 152.63846f
                    offsetX = sizeX * 1.0f
                    offsetY = sizeY * 1.0f
                }
            }
        }
        // Fixing the page and book at pen-down keeps the check below from firing on the first dot
        // of a new stroke.
        if (dot.type == Dot.DotType.PEN_DOWN) {
            lastPageId = dot.PageID
            lastBookId = resolvedBookId
        }
        val targetPageId = dot.PageID
        // Page or book changed mid-stroke: close the old stroke and open a new one on the new page
        if (lastPageId != targetPageId || lastBookId != resolvedBookId) {
            // The closing pen-up reuses the previous mapped position. The new pen-down uses the
            // current point, so a MOVE from page 4 to page 5 emits UP(page 4), DOWN(page 5), then
            // MOVE(page 5) at the same point.
            dispatchDot(
                dot.timelong,
                lastPageId,
                lastBookId,
                lastX,
                lastY,
                pressure,
                Dot.DotType.PEN_UP,
                isOffline
            )
            dispatchDot(
                dot.timelong,
                targetPageId,
                resolvedBookId,
                offsetX,
                offsetY,
                dot.force,
                Dot.DotType.PEN_DOWN,
                isOffline
            )
            lastPageId = targetPageId
            lastBookId = resolvedBookId
        }
        dispatchDot(
            dot.timelong,
            lastPageId,
            lastBookId,
            offsetX,
            offsetY,
            dot.force,
            dot.type,
            isOffline
        )
        // Kept so that a later page change can close the stroke at the last point drawn.
        lastX = offsetX
        lastY = offsetY
    }

    override fun onDotReceived(dot: Dot?) {
        if (dot != null) {
            // Nulls are filtered here as well as inside handleDot.
            handleDot(dot, false)
        }
    }

    override fun onOfflineDotReceived(dot: Dot?) {
        if (dot != null) {
            handleDot(dot, true)
        }
    }

    override fun init(application: Application) {
        // This must run before connect or any other method that uses penCommAgent, because the
        // field is lateinit.
        penCommAgent = PenCommAgent.getInstance(application)
        penCommAgent.setPenCallback(this)
    }

    override fun connect(): Boolean {
        // When the pen is already connected, this returns false without changing or reporting the connect
        // state.
        if (penCommAgent.isMacConnected(penInfo?.macAddress)) {
            return false
        }
        // A true result only means CONNECTING. CONNECTED comes later, from onPenPasswordChanged or
        // onPenAddressChanged.
        val connecting = penCommAgent.connect(penInfo?.macAddress)
        updateConnectState(if (connecting) PenConnectState.CONNECTING else PenConnectState.CONNECT_FAILED)
        notifyConnectionState()
        return connecting
    }

    override fun connectByAddress() {
        // Calls disconnect on the stored MAC address.
        penCommAgent.disconnect(penInfo?.macAddress)
    }

    override fun startPenDataStream() {
        penCommAgent.startStopTransfer(true)
    }

    override fun currentConnectState(): PenConnectState {
        return connectState
    }

    override fun stopOfflineSync() {
        // Issues the same offline-count request that onSyncFinished makes.
        penCommAgent.checkOfflineDataCount()
    }

    override fun onConnected() {
        // Sets CONNECT_FAILED unconditionally, whatever the current state is.
        PenLogger.info("Robin", "onConnectFailed")
        penInfo?.isConnected = false
        updateConnectState(PenConnectState.CONNECT_FAILED)
        notifyConnectionState()
    }

    override fun stopDataStream() {
        // Only forwards onUploadOfflineSuccess to the agent.
        penCommAgent.onUploadOfflineSuccess()
    }

    override fun stopPenCommAgent() {
        // Only requests a battery report. The reply arrives through the status callbacks above.
        penCommAgent.reqPenBatteryAndNotify()
    }
}
