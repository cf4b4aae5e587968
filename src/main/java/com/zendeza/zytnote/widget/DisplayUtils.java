package com.zendeza.zytnote.widget;

import android.content.Context;

/**
 * 类DisplayUtils的实现描述：显示工具类
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        final float scale = AppContextHolder.appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns -1 for null or unparsable input, so that result cannot be told apart from a parsed
     * "-1".
     */
    public static long parseLongSafe(String input) {
        long res = -1;
        try {
            res = Long.parseLong(input);
        } catch (Exception e) {
        }
        return res;
    }

    /** Rounded to the nearest px, as dpToPx(float): 30 dp at density 1.5 gives 45 px. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** The system's status_bar_height dimension, or 0 where it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

}
