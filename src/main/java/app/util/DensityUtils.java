/*
 * These are thin wrappers: the dp conversions defer to DisplayUtils, and the screen sizes come
 * from the context's display metrics in pixels. Each pair of names returns the same value.
 */
package app.util;

import android.content.Context;

import com.zendeza.zytnote.widget.DisplayUtils;

/**
 * dp to px (as DisplayUtils converts them) and the screen's size in px.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
