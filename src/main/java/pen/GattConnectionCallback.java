/*
 * Receives GATT connection-state changes, service discovery results with an extra success value,
 * and remote RSSI readings.
 */
package pen;

import android.bluetooth.BluetoothGatt;

/*
* Gatt 回调接口
* */
public interface GattConnectionCallback {
    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status, int success);

    void onReadRemoteRssi(BluetoothGatt gatt, int rssi);
}
