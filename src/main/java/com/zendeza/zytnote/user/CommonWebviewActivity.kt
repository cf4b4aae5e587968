/*
 * Opens a page in an embedded WebView: start() packs a URL and a title into the launching intent,
 * and onCreate reads them back into the toolbar title and the web view. The back key steps back
 * through the page history before it closes the screen.
 */
package com.zendeza.zytnote.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity

/**
 * Shows a web page (agreement, policy, what is new, update link) under a toolbar with its title.
 */
class CommonWebviewActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_common_webview)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(KEY_TITLE)
        val webView = findViewById<WebView>(R.id.web_view)
        // Links open in this view rather than in a browser.
        webView.webViewClient = WebViewClient()
        // If the URL extra is missing, an empty string is loaded in place of null.
        webView.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Back first walks the web view's own history, and only a page with nothing before it lets
        // the activity close.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        private const val KEY_URL = "key_url"
        private const val KEY_TITLE = "key_title"

        /**
         * Either argument may be null: the title view then shows nothing and onCreate falls back
         * to an empty URL.
         */
        fun start(context: Context, url: String?, title: String?) {
            val intent = Intent(context, CommonWebviewActivity::class.java)
            intent.putExtra(KEY_URL, url)
            intent.putExtra(KEY_TITLE, title)
            context.startActivity(intent)
        }
    }
}
