package audio;

import android.content.Context;

/** Holds the application context and the debug flag that the recorder's helpers read. */
public class AudioEncoderUtils {

    private static Context appContext;
    private static boolean debugMode;

    public static void setDebugMode(Context context, boolean needLog) {
        appContext = context.getApplicationContext();
        debugMode = needLog;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
