/*
 * Reads and writes boolean settings in the private SharedPreferences file "mp3recoder", fetched on
 * each call through AudioEncoderUtils' application context. Writes use apply, which updates memory
 * at once and saves to disk in the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import audio.AudioEncoderUtils;

public class RecorderPrefs {

    public static boolean getBooleanPref(String key, boolean defValue) {
        SharedPreferences prefs = AudioEncoderUtils.getAppContext()
                .getSharedPreferences("mp3recoder", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public static void setBooleanPref(String key, boolean value) {
        SharedPreferences prefs = AudioEncoderUtils.getAppContext()
                .getSharedPreferences("mp3recoder", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }
}
