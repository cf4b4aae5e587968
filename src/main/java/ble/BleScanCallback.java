package ble;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the devices found by a BLE scan, then the end of the scan.
 */
public interface BleScanCallback {
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanStopped(ErrorInfo errorInfo);
}
