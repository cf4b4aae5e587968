package ble;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

/**
 * The open GATT connections, with their callbacks, by pen MAC address.
 */
public class BleManager {
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, BLEGattCallback> callbacks = new HashMap<>();

    public synchronized void addGatt(String mac, BluetoothGatt gatt, BLEGattCallback callback) {
        gatts.put(mac, gatt);
        callbacks.put(mac, callback);
    }

    public synchronized BluetoothGatt getGatt(String mac) {
        return mac == null ? null : gatts.get(mac);
    }

    public synchronized BLEGattCallback getGattCallback(String mac) {
        return mac == null ? null : callbacks.get(mac);
    }

    public synchronized boolean isConnected(String mac) {
        BLEGattCallback callback = getGattCallback(mac);
        return callback != null && callback.isConnected();
    }

    /** Drops the link but keeps the connection, so it can connect again. */
    public synchronized void disconnect(String mac) {
        BluetoothGatt gatt = getGatt(mac);
        if (gatt != null) gatt.disconnect();
    }

    /** Drops the link and forgets the connection. */
    public synchronized void close(String mac) {
        BluetoothGatt gatt = gatts.remove(mac);
        callbacks.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }
}
