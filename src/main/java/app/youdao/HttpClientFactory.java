package app.youdao;

import android.net.http.AndroidHttpClient;

public final class HttpClientFactory {
    private HttpClientFactory() {
    }

    /** A new client for one request; the caller closes it. */
    public static AndroidHttpClient create(int timeoutMillis) {
        return AndroidHttpClient.newInstance("youdao-sdk-android", timeoutMillis);
    }
}
