// Stand-in for Android's AndroidHttpClient (the platform's legacy Apache HTTP library, not served): sends an Apache request through HttpURLConnection.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/*
 * Apache HttpClient 4.5's own client cannot be used for the sending: under Robolectric the
 * android-all jar's older org.apache.http.conn.ssl classes shadow the ones it needs.
 */
public final class AndroidHttpClient {
    private final String userAgent;
    private final int timeoutMillis;

    private AndroidHttpClient(String userAgent, int timeoutMillis) {
        this.userAgent = userAgent;
        this.timeoutMillis = timeoutMillis;
    }

    /** A client that gives up connecting, and waiting for data, after timeoutMillis. */
    public static AndroidHttpClient newInstance(String userAgent, int timeoutMillis) {
        return new AndroidHttpClient(userAgent, timeoutMillis);
    }

    /** Sends the request and returns the answer with its body read into memory. */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(request.getMethod());
            connection.setRequestProperty("User-Agent", userAgent);
            for (Header header : request.getAllHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity entity = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (entity != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage());
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                for (String value : field.getKey() == null ? List.<String>of() : field.getValue()) {
                    response.addHeader(field.getKey(), value);
                }
            }
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.setEntity(new ByteArrayEntity(body == null ? new byte[0] : body.readAllBytes()));
            return response;
        } finally {
            connection.disconnect();
        }
    }

    public void close() {
    }
}
