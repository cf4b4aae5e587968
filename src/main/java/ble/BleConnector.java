package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

/**
 * Opens a GATT connection to a pen by its MAC address.
 */
public class BleConnector {

    /** The new connection, or null without an adapter or for an invalid address. */
    @SuppressWarnings("MissingPermission")
    public BluetoothGatt connect(Context context, String address, BLEGattCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }
}
