package com.dalrilor.bpen.common;

import android.util.Log;

/**
 * Byte helpers of the pen protocol.
 */
public class ByteUtils {

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /** Joins four bytes, b3 the most significant: (0x01, 0x02, 0x03, 0x04) gives 0x01020304. */
    public static int bytesToInt(byte b3, byte b2, byte b1, byte b0) {
        return (toUnsigned(b3) << 24) | (toUnsigned(b2) << 16) | (toUnsigned(b1) << 8) | toUnsigned(b0);
    }

    /** "A1B2" gives {0xA1, 0xB2}. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The packet of a stored record: the first length bytes of payload. Records are stored as the
     * pen sent them (StoreFileManager.writeRecord), so the mac only names the pen.
     */
    public static byte[] decodePacket(byte[] mac, byte[] payload, int length) {
        byte[] packet = new byte[length];
        System.arraycopy(payload, 0, packet, 0, length);
        return packet;
    }

    /** Logs the bytes in hex after label. */
    public static void dumpBytes(byte[] bytes, String label) {
        StringBuilder sb = new StringBuilder(label);
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        Log.d("ByteUtils", sb.toString());
    }
}
