/*
 * Shows a finished PDF inside a WebView by loading the bundled index.html with the file path as
 * its query string, and keeps a loading dialog up until the view reports drawing done. The toolbar
 * offers share, back and close. Close also posts the event that makes ScanImageSpecialActivity
 * finish. Leaving the screen deletes the PDF file and clears the WebView's history, cache and form
 * data.
 */
package com.zendeza.zytnote.scan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import app.base.ViewBindingActivity
import com.hwangjr.rxbus.RxBus
import com.zendeza.zytnote.R
import app.binding.ScanActivityPdfPreviewBinding
import com.zendeza.zytnote.widget.LoadingDialog
import app.util.ClickableHost
import com.zendeza.lib.pen.cache.FileUtils
import app.util.SingleClickUtils

class ScanPdfPreviewActivity : ViewBindingActivity<ScanActivityPdfPreviewBinding>(), ClickableHost {

    private lateinit var pdfPath: String

    private fun sharePdf() {
        // Shares only when a path is set; the intent extra always supplies one.
        if (!TextUtils.isEmpty(pdfPath)) {
            FileUtils.shareFile(this, pdfPath, "application/pdf")
        }
    }

    private fun dismissLoading() {
        LoadingDialog.dismissCurrent()
    }

    override val bindingInflater: (LayoutInflater) -> ScanActivityPdfPreviewBinding
        get() = ScanActivityPdfPreviewBinding::inflate

    override fun initListeners() { }

    override fun initData() {
        SingleClickUtils.setSingleClickListener(binding.ivBack, this)
        SingleClickUtils.setSingleClickListener(binding.tvClose, this)
        SingleClickUtils.setSingleClickListener(binding.btnShare, this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        pdfPath = intent.getStringExtra("pdfPath")!!
        val fileName = FileUtils.getFileName(pdfPath)
        // Drops the four-character extension, e.g. "scan.pdf" shows as "scan".
        binding.tvToolbarTitle.text = fileName.substring(0, fileName.length - 4)
        // Closes the dialog opened below once the page has finished drawing.
        binding.webView.setDrawFinishedCallback { dismissLoading() }
        val settings: WebSettings = binding.webView.settings
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        settings.displayZoomControls = false
        // The asset page reads the PDF from a file path, so file URL access is turned on.
        settings.allowFileAccessFromFileURLs = true
        settings.allowUniversalAccessFromFileURLs = true
        LoadingDialog.showOnUiThread(this, 0, getString(R.string.view_loading))
        binding.webView.loadUrl("file:///android_asset/index.html?$pdfPath")
    }

    override fun onClick(v: View) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.tv_close -> {
                // Posted before finishing so the editing screen underneath closes too, returning
                // past the whole scan flow.
                RxBus.get().post("close_ScanImageCropActivity")
                finish()
            }
            R.id.btnShare -> sharePdf()
        }
    }

    override fun onDestroy() {
        // The preview owns the PDF; once closed, the file is removed.
        FileUtils.deleteFile(pdfPath)
        super.onDestroy()
        binding.webView.clearHistory()
        binding.webView.clearCache(true)
        binding.webView.clearFormData()
    }

    companion object {
        fun start(context: Context, pdfPath: String) {
            val intent = Intent(context, ScanPdfPreviewActivity::class.java)
            intent.putExtra("pdfPath", pdfPath)
            context.startActivity(intent)
        }
    }
}
