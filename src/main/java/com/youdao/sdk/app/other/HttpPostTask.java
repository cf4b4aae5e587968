/*
 * Runnable that sends a map of string parameters as a UTF-8 form-encoded POST to a URL and reports
 * the outcome to an AuthCallback. run builds name-value pairs and posts them with a client from
 * HttpClientFactory using the given timeout. It closes the client, then passes the response text
 * to onSuccess. Any exception while encoding or executing goes to onError instead.
 */
package com.youdao.sdk.app.other;

import android.net.http.AndroidHttpClient;

import com.youdao.sdk.app.HttpErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import app.youdao.HttpClientFactory;
import app.youdao.HttpResponseData;
import app.youdao.ResponseText;
import app.youdao.YoudaoLogger;

import core.AuthRequest.AuthCallback;

public final class HttpPostTask implements Runnable {
    final AuthCallback callback;
    final Map params;
    final int timeout;
    final String url;

    public HttpPostTask(Map params, String url, int timeout, AuthCallback callback) {
        this.params = params;
        this.url = url;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public void run() {
        List nameValueParams = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) this.params.entrySet()) {
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            // Entries with a null value are left out of the form; keys and values are cast to
            // String.
            if (v != null) {
                nameValueParams.add(new BasicNameValuePair(k, v));
            }
        }

        HttpPost httpPost = new HttpPost(this.url);
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        AndroidHttpClient httpClient = null;
        HttpResponseData responseData;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValueParams, "utf-8"));
            httpClient = HttpClientFactory.create(this.timeout);
            responseData = new HttpResponseData(httpClient.execute(httpPost));
        } catch (Exception e) {
            YoudaoLogger.logException("Download task threw an internal exception", e);
            this.callback.onError(HttpErrorCode.REQUEST_ERROR);
            return;
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
        // Reached only when execute returned; this conversion is outside the try, so its failures
        // are not reported through onError.
        this.callback.onSuccess(ResponseText.toText(responseData));
    }
}
