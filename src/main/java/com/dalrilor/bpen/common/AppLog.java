package com.dalrilor.bpen.common;

import android.util.Log;

/**
 * Debug log of the pen SDK: log for the flow, logRaw, logStroke and logTemp for the incoming,
 * committed and pending points of StrokeProcessor.
 */
public class AppLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logRaw(String tag, String msg) {
        Log.v(tag, "raw " + msg);
    }

    public static void logStroke(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logTemp(String tag, String msg) {
        Log.v(tag, "temp " + msg);
    }

    public static void printBytes(byte[] bytes, String label) {
        ByteUtils.dumpBytes(bytes, label);
    }

    public static void printPacket(byte[] packet) {
        ByteUtils.dumpBytes(packet, "packet ");
    }
}
