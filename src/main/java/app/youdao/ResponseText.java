/*
 * Decodes a response body as UTF-8, returning null for a null response or when decoding throws.
 */
package app.youdao;

public final class ResponseText {
    public static String toText(HttpResponseData httpResponseData) {
        if (httpResponseData == null) {
            return null;
        }
        try {
            return new String(httpResponseData.getBody(), "UTF-8");
        } catch (Exception unused) {
            return null;
        }
    }
}
