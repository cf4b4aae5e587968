/*
 * Reads the note id and picture path from the launching intent, shows the picture, and then either
 * uploads it for recognition or goes straight to fetching stored text. Both paths end in
 * fetchResult or onFailed, which close the loading dialog that upload opens. The note id read in
 * onCreate goes into every request through baseParams.
 */
package com.zendeza.zytnote.pen.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.account.AccountManager
import app.network.ApiClient
import app.network.subscribeWithError
import app.util.ToastUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.widget.LoadingDialog
import java.io.File

/**
 * OCR of a picture of a note ("mapurl": the picked area of a page, or a photo note): the picture
 * goes to the server with note/recognize/upload, and the text comes back from note/recognize/get.
 * Without "need_recognize" the note's last recognised text is shown. The text can be edited and
 * copied.
 */
class OCRActivity : ToolbarActivity() {

    /**
     * Falls back to an empty string when the intent has no note id; that value is still sent
     * as-is.
     */
    private var noteId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_ocr)
        super.onCreate(savedInstanceState)
        noteId = intent.getStringExtra("arg_note_key") ?: ""
        val picPath = intent.getStringExtra("mapurl")
        if (picPath != null) {
            // decodeFile returns null for an unreadable or non-image file, which leaves the view
            // empty.
            findViewById<ImageView>(R.id.iv_pic).setImageBitmap(BitmapFactory.decodeFile(picPath))
        }
        findViewById<TextView>(R.id.btn_copy).setOnClickListener { copyResult() }
        // The flag without a path also falls through to fetchResult.
        if (intent.getBooleanExtra("need_recognize", false) && picPath != null) {
            upload(File(picPath))
        } else {
            fetchResult()
        }
    }

    /**
     * A fresh map on each call keeps the "img" entry that upload adds out of fetchResult's
     * request.
     */
    private fun baseParams() = hashMapOf(
        "uId" to AccountManager.getUid(),
        "accessToken" to AccountManager.getAccessToken(),
        "noteId" to noteId
    )

    private fun upload(picture: File) {
        LoadingDialog.showDialog(this, 0, getString(R.string.recognizing))
        val params = baseParams()
        // Reads the whole file on the calling thread; Base64 output is 4 characters per 3 bytes,
        // so 300 KB becomes 400 KB, with NO_WRAP adding no line breaks.
        params["img"] = Base64.encodeToString(picture.readBytes(), Base64.NO_WRAP)
        // Success chains into fetchResult with the dialog still showing.
        subscribeWithError(ApiClient.getInstance().uploadRecognize(params), {
            if (it.isSuccess) {
                fetchResult()
            } else {
                onFailed()
            }
        }, { onFailed() })
    }

    private fun fetchResult() {
        subscribeWithError(ApiClient.getInstance().getRecognizeResult(baseParams()), {
            LoadingDialog.dismissCurrent()
            val text = it.result?.recgData
            // A null result or empty text counts as failure and leaves the field unchanged.
            if (it.isSuccess && !text.isNullOrEmpty()) {
                findViewById<EditText>(R.id.ext_result).setText(text)
            } else {
                ToastUtils.show(this, getString(R.string.can_not_reg))
            }
        }, { onFailed() })
    }

    private fun onFailed() {
        LoadingDialog.dismissCurrent()
        ToastUtils.show(this, getString(R.string.can_not_reg))
    }

    private fun copyResult() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the field as the user edited it, not the server's text.
        clipboard.setPrimaryClip(ClipData.newPlainText("ocr", findViewById<EditText>(R.id.ext_result).text.toString()))
        ToastUtils.show(this, getString(R.string.copy_success))
    }
}
