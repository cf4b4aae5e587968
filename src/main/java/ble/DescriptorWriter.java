package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Turns on the notifications of one characteristic: locally, and on the pen through its client
 * configuration descriptor.
 */
public class DescriptorWriter {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * typeValue "indicate" asks for indications, anything else for notifications. False when the
     * service, characteristic or descriptor is missing or the write cannot start.
     */
    @SuppressWarnings("MissingPermission")
    public boolean write(BluetoothGatt gatt, String serviceUUID, String characteristicUUID, String typeValue) {
        if (gatt == null) return false;
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
            if (service == null) return false;
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUUID));
            if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) return false;
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null) return false;
            descriptor.setValue("indicate".equals(typeValue)
                    ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
