/*
 * Two public, reassignable static strings, set once by the static initializer.
 */
package app.youdao;

public class AudioDefaults {
    public static String format;
    public static String fallback;

    static {
        format = "mp3";
        fallback = "0";
    }
}
