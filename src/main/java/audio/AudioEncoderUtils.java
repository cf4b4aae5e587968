package audio;

import android.content.Context;

/** Holds the application context that the recorder's preferences read. */
public class AudioEncoderUtils {

    private static Context appContext;

    /** Keeps the application context; nothing in the app reads the log flag. */
    public static void setDebugMode(Context context, boolean needLog) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
