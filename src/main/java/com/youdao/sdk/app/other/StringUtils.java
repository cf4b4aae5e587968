/*
 * Null-safe emptiness test: null or a zero-length string counts as empty, but whitespace does not.
 */
package com.youdao.sdk.app.other;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
