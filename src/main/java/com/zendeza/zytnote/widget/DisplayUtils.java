package com.zendeza.zytnote.widget;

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

}
