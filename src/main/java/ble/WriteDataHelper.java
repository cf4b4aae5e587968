package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import pen.CharacteristicCallback;

/**
 * Writes one command to a characteristic of the pen. The result comes back through the callback:
 * from the GATT callback once the pen has it, or at once when the write cannot start.
 */
public class WriteDataHelper {
    private CharacteristicCallback callback;

    public WriteDataHelper(CharacteristicCallback callback) {
        this.callback = callback;
    }

    public void setCallback(CharacteristicCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("MissingPermission")
    public void write(BluetoothGatt gatt, BLEGattCallback gattCallback, String serviceUUID, String characteristicUUID, byte[] data) {
        if (gattCallback != null) gattCallback.setCharacteristicCallback(callback);
        BluetoothGattCharacteristic characteristic = null;
        try {
            BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUUID));
            if (service != null) characteristic = service.getCharacteristic(UUID.fromString(characteristicUUID));
        } catch (IllegalArgumentException ignored) {
        }
        if (characteristic == null || data == null) {
            callback.onWriteDataFailure(new ErrorInfo("no characteristic to write " + characteristicUUID));
            return;
        }
        characteristic.setValue(data);
        if (!gatt.writeCharacteristic(characteristic)) {
            callback.onWriteDataFailure(new ErrorInfo("write did not start on " + characteristicUUID));
        }
    }
}
