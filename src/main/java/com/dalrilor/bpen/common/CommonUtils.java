package com.dalrilor.bpen.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.JsonElement;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CommonUtils {

    /**
     * Whether files may be written: the storage permission, which the app needs only before
     * Android 10 (the manifest asks for it up to API 28).
     */
    public static boolean hasFilePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** A context that is there and, for an activity, not finishing. */
    public static boolean isValidContext(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /** The text of a JSON value: a string without quotes, other values as JSON, "" for none. */
    public static String jsonToString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readFileBytes(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
