package com.zendeza.zytnote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view for the app's local HTML pages; the draw-finished callback runs once a page has loaded.
 */
public class Html5Webview extends WebView {
    private Runnable drawFinishedCallback;

    public Html5Webview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (drawFinishedCallback != null) drawFinishedCallback.run();
            }
        });
    }

    public void setDrawFinishedCallback(Runnable callback) {
        drawFinishedCallback = callback;
    }
}
