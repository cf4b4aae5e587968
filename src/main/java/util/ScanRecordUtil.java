package util;

import java.nio.charset.StandardCharsets;

/**
 * Tells a pen apart from other BLE devices by the name it advertises.
 */
public final class ScanRecordUtil {
    /** The name prefixes of the pens, as BleScanner knows them. */
    private static final String[] PEN_PREFIXES = {"60HW-", "60WS-", "BBB-", "RY-", "60WPS-"};
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;

    private ScanRecordUtil() {
    }

    public static boolean isPenDevice(byte[] scanRecord) {
        String name = localName(scanRecord);
        if (name == null) return false;
        for (String prefix : PEN_PREFIXES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The local name among the advertising structures (length, type, data), or null. */
    private static String localName(byte[] record) {
        if (record == null) return null;
        int i = 0;
        while (i < record.length) {
            int length = record[i] & 0xff;
            if (length == 0 || i + 1 + length > record.length) break;
            int type = record[i + 1] & 0xff;
            if (type == TYPE_SHORT_NAME || type == TYPE_COMPLETE_NAME) {
                return new String(record, i + 2, length - 1, StandardCharsets.UTF_8);
            }
            i += length + 1;
        }
        return null;
    }
}
