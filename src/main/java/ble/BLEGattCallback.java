package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import pen.CharacteristicCallback;
import pen.CharacteristicChangeListener;
import pen.DescriptorCallback;
import pen.GattConnectionCallback;

/**
 * The GATT callback of one pen connection. It remembers whether the link is up and hands each event
 * to the listener set for it: connected, disconnected and services discovered to the connection
 * callback; writes and their failures to the characteristic and descriptor callbacks; notified
 * values to the change listener.
 */
public class BLEGattCallback extends BluetoothGattCallback {
    private volatile boolean connected;
    private GattConnectionCallback connectionCallback;
    private CharacteristicCallback characteristicCallback;
    private CharacteristicChangeListener characteristicChangeListener;
    private DescriptorCallback descriptorCallback;

    public void setConnectionCallback(GattConnectionCallback callback) {
        connectionCallback = callback;
    }

    public void setCharacteristicCallback(CharacteristicCallback callback) {
        characteristicCallback = callback;
    }

    public void setCharacteristicChangeListener(CharacteristicChangeListener listener) {
        characteristicChangeListener = listener;
    }

    public void setDescriptorCallback(DescriptorCallback callback) {
        descriptorCallback = callback;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        connected = newState == BluetoothProfile.STATE_CONNECTED;
        if (connectionCallback == null) return;
        if (connected) {
            connectionCallback.onConnectionStateChange(gatt, status, newState);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connectionCallback.onServicesDiscovered(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The status travels as the last argument: 0 (GATT_SUCCESS) means the services are there.
        if (connectionCallback != null) connectionCallback.onReadRemoteRssi(gatt, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristicCallback == null) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            characteristicCallback.onCharacteristicWrite(gatt, characteristic, status);
        } else {
            characteristicCallback.onWriteDataFailure(new ErrorInfo("characteristic write failed, status " + status));
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristicChangeListener != null) characteristicChangeListener.onCharacteristicChanged(characteristic);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptorCallback == null) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            descriptorCallback.onDescriptorWrite(gatt, descriptor, status);
        } else {
            descriptorCallback.onDataReceived(new ErrorInfo("descriptor write failed, status " + status));
        }
    }
}
