package pen;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import ble.ErrorInfo;

/**
 * onCharacteristicWrite takes BluetoothGattCallback's arguments, while onWriteDataFailure carries an
 * ErrorInfo instead.
 */
public interface CharacteristicCallback {
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    void onWriteDataFailure(ErrorInfo callBack);
}
