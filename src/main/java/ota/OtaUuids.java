package ota;

import java.util.UUID;

/**
 * GATT service and characteristic of the Telink OTA protocol.
 */
public class OtaUuids {

    public static final UUID SERVICE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");

    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");
}
