package core;

import android.content.Context;

/**
 * Holds the app key and the application context that the analytics and OCR requests use. Set
 * once at start by init.
 */
public final class AnalyticsInit {
    public static String appKey;
    private static Context context;

    private AnalyticsInit() {
    }

    public static void init(Context context, String appKey) {
        AnalyticsInit.context = context.getApplicationContext();
        AnalyticsInit.appKey = appKey;
    }

    public static Context getContext() {
        return context;
    }
}
