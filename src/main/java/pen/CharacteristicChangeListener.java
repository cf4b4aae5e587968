/*
 * Callback that receives a GATT characteristic whose value changed, without the gatt object.
 */
package pen;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicChangeListener {
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
