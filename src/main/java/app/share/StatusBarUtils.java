package app.share;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class StatusBarUtils {

    /** Paints the status bar with the colour resource. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
