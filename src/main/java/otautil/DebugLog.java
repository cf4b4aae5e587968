package otautil;

import android.util.Log;

/**
 * Debug log of the Telink OTA.
 */
public class DebugLog {

    public static void log(String msg) {
        Log.d("TelinkOta", msg);
    }
}
