package otautil;

/**
 * Text helpers of the Telink OTA.
 */
public class TextUtils2 {

    /** The bytes in hex joined by separator: {0x01, 0xAB} and ":" give "01:AB"; null gives "". */
    public static String format(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            sb.append(i == 0 ? "" : separator).append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }
}
