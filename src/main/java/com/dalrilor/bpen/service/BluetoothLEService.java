// Plain stand-in for the pen SDK's BLE connection service (a device link, not rebuilt): it keeps only the firmware version read from the pen.
package com.dalrilor.bpen.service;

public class BluetoothLEService {

    /** Firmware version of the connected pen, as it reports it ("" before one has). */
    public static String curFirmwareVersion = "";
}
