/*
 * Scans for Bluetooth LE pens by device-name prefix and reports matches to a ScanListener.
 * startScan stores the listener, starts the scan and posts a timeout on the main-thread handler.
 * stopScan cancels that timeout. If the timeout fires first, the scan is stopped and an error is
 * reported.
 */
package app.pen

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import com.zendeza.lib.pen.constants.PenType
import ble.ErrorInfo

@SuppressLint("NewApi")
class BleScanner : ScanCallback() {
    private var scanner: BluetoothLeScanner? = null
    private var scanning = false
    private var listener: ScanListener? = null
    /**
     * Milliseconds, so a scan ends after 10 seconds.
     */
    private val scanTimeout = 10000
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Inside this lambda, this is the BleScanner, so the same Runnable can be both posted and
     * removed.
     */
    private var timeoutTask: Runnable? = Runnable { handleTimeout(this) }

    private fun handleTimeout(bleScanner: BleScanner) {
        bleScanner.notifyTimeout()
    }

    init {
        ensureScanner()
    }

    /**
     * Also called on start and stop, so a scanner that was unavailable at construction is fetched
     * later.
     */
    private fun ensureScanner() {
        if (scanner == null && BluetoothAdapter.getDefaultAdapter() != null) {
            scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
        }
    }

    @SuppressLint("MissingPermission")
    private fun isPenDevice(device: BluetoothDevice): Boolean {
        return device.name.startsWith("60HW-") ||
                device.name.startsWith("60WS-") ||
                device.name.startsWith("BBB-") ||
                device.name.startsWith("RY-") ||
                device.name.startsWith("60WPS-")
    }

    private fun notifyTimeout() {
        stopScan()
        // startScan sets the listener before posting the timeout, so it is non-null when this
        // runs.
        listener!!.onError(ErrorInfo("扫描超时"))
    }

    @SuppressLint("MissingPermission")
    fun startScan(onBLEScanListener: ScanListener) {
        listener = onBLEScanListener
        ensureScanner()
        // With no scanner, nothing starts and no timeout is posted, so the listener is never
        // called.
        if (scanner != null) {
            scanner?.startScan(this)
            scanning = true
            timeoutTask?.let { handler.postDelayed(it, scanTimeout.toLong()) }
        }
    }

    @SuppressLint("MissingPermission")
    fun stopScan() {
        ensureScanner()
        scanning = false
        timeoutTask?.let { handler.removeCallbacks(it) }
        scanner?.stopScan(this)
    }

    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        try {
            if (isPenDevice(result.device)) {
                // Each match, including repeated results from one device, is reported as the same
                // pen type.
                listener?.onDeviceFound(result.device, PenType.TQL_T333)
            }
        } catch (e: Exception) {
        }
    }

    interface ScanListener {
        fun onDeviceFound(device: BluetoothDevice?, penType: PenType)
        fun onError(error: ErrorInfo?)
    }
}
