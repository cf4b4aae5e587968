/*
 * Thin wrappers over android.util.Log: debug, info and error log under the tag they are given,
 * while print logs at debug level under one fixed tag.
 */
package util;

import android.util.Log;

/**
 * Log output of the TQL pen connection.
 */
public final class LogUtil {
    private static final String TAG = "TQLPen";

    private LogUtil() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void print(String msg) {
        Log.d(TAG, msg);
    }
}
