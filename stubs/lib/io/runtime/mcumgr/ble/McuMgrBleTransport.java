// Stand-in for McuMgr's McuMgrBleTransport (io.runtime.mcumgr.ble), not served: names the pen to upgrade over Bluetooth; no device protocol is run.
package io.runtime.mcumgr.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class McuMgrBleTransport {

    private final Context context;
    private final BluetoothDevice device;

    public McuMgrBleTransport(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }
}
