package pen;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import pendata.ErrorInfo;

/**
 * onCharacteristicWrite takes BluetoothGattCallback's arguments, while onDataReceived2 carries an
 * ErrorInfo instead.
 */
public interface CharacteristicCallback {
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    void onDataReceived2(ErrorInfo callBack);
}
