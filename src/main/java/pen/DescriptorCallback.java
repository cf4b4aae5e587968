/*
 * Callback pair for descriptors: onDescriptorWrite takes the GATT callback arguments, while
 * onDataReceived receives an ErrorInfo.
 */
package pen;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import ble.ErrorInfo;

public interface DescriptorCallback {
    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
    void onDataReceived(ErrorInfo callBack);
}
