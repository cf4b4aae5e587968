/*
 * Finds nearby Bluetooth pens and reports each one as a PenInfo to one ScanCallback2, through a
 * single shared instance. Call init first, then startScan. startScan checks Bluetooth support
 * through the pen agent, turns the adapter on if needed and hands scanning to BleScanner, whose
 * results arrive in deviceCallback. If the adapter was off, stateReceiver starts the scan when
 * Bluetooth reaches STATE_ON. A timeout or stopScan ends the scan, unregisters the receiver and
 * clears the callback.
 */
package app.pen

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.afpensdk.pen.DPenCtrl
import com.midera.tqlpencomm.PenCommAgent
import com.zendeza.lib.pen.constants.PenType
import com.zendeza.lib.pen.model.PenInfo
import ble.ErrorInfo

class PenScanner {

    private var penComm: PenCommAgent? = null
    private var penCtrl: DPenCtrl? = null

    private var adapter: BluetoothAdapter? = null
    private var callback: ScanCallback2? = null
    private var appContext: Application? = null
    /**
     * Runs the scan timeout on the main thread; startScan and stopScan remove every pending
     * message, so only the latest timeout can fire.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val penSearcher = BleScanner()

    private val deviceCallback = object :BleScanner.ScanListener{
        override fun onDeviceFound(device: BluetoothDevice?, penType: PenType) {
            device?.let {
                var info: PenInfo? = null
                // TQL_T333 pens keep the name the device reports; every other type gets a name
                // built from its address by formatPenName.
                if (penType == PenType.TQL_T333) {
                    info = PenInfo(device.name, device.address, penType)
                    callback?.onPenFound(info)
                } else {
                    val penName = formatPenName(device.address)
                    info = PenInfo(penName, device.address, penType)
                    callback?.onPenFound(info)
                }
            }
        }

        override fun onError(error: ErrorInfo?) {

        }

    }

    /**
     * STATE_ON is the only state that does anything: it restarts the scan that
     * ensureEnabledAndScan put off after calling enable().
     */
    private val stateReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return

            val state =
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
            when (state) {
                BluetoothAdapter.STATE_OFF -> PenLogger.debug(
                    TAG,
                    "Bluetooth state -> OFF"
                )
                BluetoothAdapter.STATE_ON -> {
                    PenLogger.debug(TAG, "Bluetooth state -> ON")
                    resumeScan()
                }
                BluetoothAdapter.STATE_TURNING_ON -> PenLogger.debug(
                    TAG,
                    "Bluetooth state -> TURNING_ON"
                )
                BluetoothAdapter.STATE_TURNING_OFF -> PenLogger.debug(
                    TAG,
                    "Bluetooth state -> TURNING_OFF"
                )
                else -> return
            }
        }
    }

    companion object {

        private val TAG = PenScanner::class.java.simpleName

        private val INSTANCE = PenScanner()

        fun getInstance(): PenScanner {
            return INSTANCE
        }
    }

    /**
     * Starts BleScanner if the adapter is on. If it is off, this calls enable() and returns, and
     * stateReceiver starts the scan on STATE_ON. With no adapter or context it does nothing.
     */
    private fun ensureEnabledAndScan() {
        val adapter = getBluetoothAdapter(appContext)?:return

        if (!adapter.isEnabled) {
            PenLogger.error(TAG, "bluetooth is closed.starting...")
            adapter.enable()
            return
        }
        penSearcher.startScan(deviceCallback)
    }

    private fun stopSearch(){
        val adapter = getBluetoothAdapter(appContext)
        if (adapter == null || !adapter.isEnabled) return
        penSearcher.stopScan()
    }

    /**
     * Builds a name from the last five address characters with colons removed, e.g.
     * AA:BB:CC:DD:EE:FF -> EE:FF -> ZYT-EEFF; an address of five characters or fewer is used
     * whole.
     */
    private fun formatPenName(penAddr: String): String {
        var addr = penAddr
        val len = penAddr.length
        if (len > 5) {
            addr = addr.substring(len - 5, len)
        }
        addr = addr.replace(":", "")
        return "ZYT-$addr"
    }

    private fun getBluetoothAdapter(context: Context?): BluetoothAdapter? {
        // Returns the adapter field when it is set, otherwise asks BluetoothManager again on each
        // call; a null context gives null, which callers treat as nothing to do.
        if (adapter != null) return adapter
        if(context == null)return null
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return bluetoothManager.adapter
    }

    private fun resumeScan() {
        ensureEnabledAndScan()
    }
    
    /**
     * Must run before startScan: without it penComm stays null, so startScan returns false, and
     * there is no context for the receiver or the adapter.
     */
    fun init(application: Application) {
        appContext = application
        penComm = PenCommAgent.getInstance(application)
        penCtrl = DPenCtrl.getInstance()
    }

    /**
     * 搜索蓝牙笔
     */
    fun startScan(scanPenCallBack: ScanCallback2, timeout: Int = 0): Boolean {
        val intent = IntentFilter()
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Lets a scan put off by enable() resume once Bluetooth turns on; stopScan unregisters it.
        appContext?.registerReceiver(stateReceiver, intent)

        PenLogger.error(TAG, "start scan")

        // Drops any timeout left from an earlier scan so it cannot end this one.
        handler.removeCallbacksAndMessages(null)
        callback = scanPenCallBack
        // -1: no pen agent; 30001: no Bluetooth support; 30002: no BLE support
        when (penComm?.checkBluetoothState() ?: -1) {
            -1 -> return false
            30002 -> {
                Toast.makeText(appContext!!, "该设备不支持BLE", Toast.LENGTH_SHORT).show()
                return false
            }
            30001 -> {
                Toast.makeText(appContext!!, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show()
                return false
            }
            else -> {
                ensureEnabledAndScan()
                // Timeout is in seconds, e.g. 10 posts the stop after 10000 ms; 0 or less scans
                // until stopScan is called.
                if (timeout > 0) {
                    handler.postDelayed({
                        PenLogger.error(TAG, "scan timeout.")
                        scanPenCallBack.onScanFinished()
                        stopScan()
                    }, timeout * 1000L)
                }
                return true
            }
        }
    }

    /**
     * 不再更新状态
     */
    fun stopScan() {
        PenLogger.error(TAG, "stop scan")
        // With no callback no scan is active, so repeat calls stop here.
        if (callback == null) return
        stopSearch()
        // unregisterReceiver throws if the receiver is not registered; that exception is
        // swallowed.
        try {
            appContext?.unregisterReceiver(stateReceiver)
        } catch (ignored: Exception) {
        }
        callback = null
        handler.removeCallbacksAndMessages(null)
    }

    interface ScanCallback2 {
        fun onPenFound(penInfo: PenInfo)

        fun onScanFinished()
    }
}
