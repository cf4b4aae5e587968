/*
 * Captures an HTTP response eagerly. The constructor reads the whole entity into a byte array,
 * records the status code, body length and headers, and closes both streams on success or failure.
 */
package app.youdao;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

import streams.StreamUtils;

public class HttpResponseData {
    private byte[] body = new byte[0];
    private final long contentLength;
    private final Header[] headers;
    private final JSONObject json;
    private final int statusCode;

    public HttpResponseData(HttpResponse httpResponse) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(httpResponse.getEntity().getContent());
            StreamUtils.copy(bufferedInputStream, outputStream);
            this.body = outputStream.toByteArray();
            StreamUtils.closeQuietly(bufferedInputStream);
            StreamUtils.closeQuietly(outputStream);
            // A missing status line gives a status code of 0.
            this.statusCode = httpResponse.getStatusLine() != null ? httpResponse.getStatusLine().getStatusCode() : 0;
            // This is the length of the bytes actually read, not a header value.
            this.contentLength = (long) this.body.length;
            this.headers = httpResponse.getAllHeaders();
            this.json = null;
        } catch (Throwable th) {
            StreamUtils.closeQuietly(bufferedInputStream);
            StreamUtils.closeQuietly(outputStream);
            // Rethrows after closing, so no partly built object is returned.
            throw th;
        }
    }

    /**
     * Returns the stored array itself, so changes made by callers show through.
     */
    public byte[] getBody() {
        return this.body;
    }
}
