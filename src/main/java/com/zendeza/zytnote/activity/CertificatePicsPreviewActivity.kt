/*
 * Builds a preview of the certificate images as one combined sheet and lets the user add or remove
 * a text watermark. The user can also open the edit screen and reload the preview from its result,
 * then save the shown image as a new note. The sheet is built on a worker thread from files in
 * ImageUtils2.certificateDir and shown through Glide in the combine_certificate view. Saving reads
 * the bitmap back out of that ImageView, so whatever is on screen, with or without the watermark,
 * is what gets stored. The toggle and loadPreviewList share watermarkEnabled and
 * watermarkDrawable, so a reload after editing redraws the same watermark.
 */
package com.zendeza.zytnote.activity

import app.account.AccountManager
import app.account.GlideHelper
import app.account.KeyedTag
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.signature.ObjectKey
import com.luck.picture.lib.entity.LocalMedia
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.widget.LoadingDialog
import app.dialog.CommonDialog
import app.download.UploadTask
import org.greenrobot.eventbus.EventBus
import app.network.ApiClient
import app.network.subscribe
import app.share.ShareBitmapUtil
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ImageUtils2
import app.util.ToastUtils
import app.util.WatermarkUtils
import app.notes.viewmodel.NoteEditViewModel
import java.io.File
import java.io.Serializable

class CertificatePicsPreviewActivity : ToolbarActivity() {
    /**
     * True while the shown image carries the watermark. It is set only after the dialog produced a
     * non-null drawable and cleared by the next tap on the watermark button.
     */
    private var watermarkEnabled = false
    private var watermarkDrawable: Drawable? = null
    private var combinedBitmap: Bitmap? = null
    /**
     * lateinit, so it must be assigned by loadPreviewList(true) before onEditClick reads it.
     */
    private lateinit var mCertificatePics: List<LocalMedia>
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_certificate_combine_perview)
        super.onCreate(savedInstanceState)

        // Passing true reads the list from the launch intent; later reloads pass false because
        // onActivityResult has already set the list.
        loadPreviewList(true)

        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.add_watermark).setOnClickListener {
            onWatermarkClick(it)
        }

        findViewById<TextView>(R.id.edit_tv).setOnClickListener {
            onEditClick(it)
        }

        findViewById<TextView>(R.id.complete_tv).setOnClickListener {
            onCompleteClick(it)
        }
    }
    private fun loadPreviewList(picturePositionChange: Boolean) {
        // On first load, reads the list from the intent that launched this activity. The extra must
        // be present, because a missing one makes the non-null cast throw.
        if (picturePositionChange) {
            mCertificatePics = intent.getSerializableExtra(
                "previewSelectList") as List<LocalMedia>
        }
        // Building the sheet reads and decodes files, so it runs off the main thread; the field
        // and Glide are touched only inside runOnUiThread.
        Thread {
            val bitmap = loadCombinedBitmap()
            if (bitmap != null) {
                runOnUiThread {
                    combinedBitmap = bitmap
                    val drawable = if (watermarkEnabled) {
                        // watermarkEnabled is set only when watermarkDrawable was non-null, and
                        // this cast requires WatermarkUtils to have returned a BitmapDrawable.
                        val bitmapWatermark = (watermarkDrawable as BitmapDrawable).bitmap
                        val origin = ShareBitmapUtil.drawOnto(bitmap, bitmapWatermark)
                        origin
                    } else {
                        bitmap
                    }
                    showBitmap(drawable)
                }
                // Reached only when a bitmap was built; with a missing or empty certificate
                // directory nothing is shown and this call is skipped.
                LoadingDialog.dismissCurrent()
            }
        }.start()
    }
    private fun showBitmap(bitmap: Bitmap?) {
        // Time-based signature so a cached image is never reused
        GlideHelper.with(this).load(bitmap).signature(
            ObjectKey(System.currentTimeMillis()))
            .into(findViewById<ImageView>(R.id.combine_certificate))
    }

    // Combines the front and back images of the certificate into one bitmap
    private fun loadCombinedBitmap(): Bitmap? {
        val batchFile = File(ImageUtils2.certificateDir)
        // A missing or empty directory returns null, which loadPreviewList treats as nothing to
        // show.
        if (batchFile.exists() && batchFile.list().isNotEmpty()) {
            val imagePaths = mutableListOf<String>()
            var i = 0
            // listFiles gives no sorted order, so the order of the two paths follows the
            // filesystem listing, not front then back.
            for (it in batchFile.listFiles()) {
                val name = it.name
                // Only files named exactly positive.jpg or reverse.jpg count, and any other file
                // in the directory is ignored.
                if ("positive.jpg" == name || "reverse.jpg" == name) {
                    i++
                    imagePaths.add(it.absolutePath)
                    // Stops after two matches. For example, positive.jpg, notes.txt and
                    // reverse.jpg give two paths, while only positive.jpg gives one path after a
                    // full scan.
                    if (i == 2) {
                        break
                    }
                }
            }
            // createSheetBitmap gets zero to two paths; zero happens when the directory has files
            // but none with those names.
            return ShareBitmapUtil.createSheetBitmap(this, imagePaths)
        }
        return null
    }

    private fun onWatermarkClick(view: View) {
        // A tap while the watermark is on turns it off: the plain sheet is reloaded from disk on
        // the UI thread and the label reverts.
        if (watermarkEnabled) {
            watermarkEnabled = false
            findViewById<TextView>(R.id.add_watermark).text =
                getString(R.string.scan_tab_certificate_add_watermark)
            showBitmap(loadCombinedBitmap())
            return
        }

        // Requests the soft keyboard before the dialog opens, using the title view as the target.
        val service = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        service.showSoftInput(findViewById<TextView>(R.id.tv_title), 0)
        CommonDialog.Builder()
            .setIconRes(0)
            .setOperateTitle(getString(R.string.scan_tab_certificate_add_watermark))
            .setEditContent(
                "",
                true, getString(R.string.scan_tab_certificate_watermark_content))
            .setLeftButton(
                getString(R.string.cancel)) {
                hideSoftInput(findViewById<TextView>(R.id.tv_title))
                it.dismiss()
            }
            .setRightButton(
                getString(R.string.btn_right_text_ok)) {
                hideSoftInput(findViewById<TextView>(R.id.tv_title))
                // Built from the typed text; if WatermarkUtils returns null, the state and label
                // stay unchanged and the dialog just closes.
                watermarkDrawable =
                    WatermarkUtils.getWatermarkDrawable(this, it.getEditInput())
                if (watermarkDrawable != null) {
                    // Starts from a fresh load of the sheet from disk, so the watermark is drawn
                    // onto the unmarked images rather than onto the shown image.
                    val drawable = loadCombinedBitmap()
                    val foreground = (watermarkDrawable as
                            BitmapDrawable).bitmap
                    val origin = ShareBitmapUtil.drawOnto(
                        drawable, foreground)
                    showBitmap(origin)
                    watermarkEnabled = true
                    findViewById<TextView>(R.id.add_watermark).text =
                        getString(R.string.scan_tab_certificate_remove_watermark)
                }
                it.dismiss()
            }.build().showIn(supportFragmentManager)
    }
    private fun hideSoftInput(view: View) {
        val inputMethodManager = this.getSystemService(
            Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Acts only while the input method manager reports it is active; the passed view only
        // supplies the window token.
        if (inputMethodManager.isActive) {
            inputMethodManager.hideSoftInputFromWindow(
                view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun onEditClick(view: View) {
        val intent = Intent(this, CertificatePictureEditActivity::class.java)
        // The last index of the list; an empty list gives -1.
        intent.putExtra("position", mCertificatePics.size - 1)
        intent.putExtra(
            "previewSelectList",
            mCertificatePics as Serializable
        )
        // 1001 is the request code that onActivityResult matches.
        startActivityForResult(intent, 1001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled edit keeps the current list and image.
        if (resultCode != RESULT_OK) return
        if (requestCode == 1001) {
            if (intent == null) return
            mCertificatePics =
                intent.getSerializableExtra(
                    "previewSelectList")
                        as List<LocalMedia>
            // false keeps the list just read from the result, and the unchanged watermark state
            // means a watermarked preview is redrawn with the same drawable.
            loadPreviewList(false)
        }
    }

    override fun onBackPressed() {
        // A true result from isDoubleClick drops this press without showing the dialog.
        if (isDoubleClick()) {
            return
        }
        CommonDialog.Builder()
            .setTitle(getString(R.string.scan_tab_certificate_back_tips))
            .setLeftButton(
                getString(R.string.btn_left_text_cancel)
            ) {
                it.dismiss()
            }
            .setRightButton(
                getString(R.string.btn_right_text_ok)
            ) {
                // Confirming deletes the certificate images on disk and returns RESULT_OK to the
                // caller, while cancel keeps the user on this screen.
                FileUtils.deleteDirectory(File(ImageUtils2.certificateDir))
                setResult(RESULT_OK)
                it.dismiss()
                finish()
            }.build().showIn(supportFragmentManager)
    }

    private fun onCompleteClick(view: View) {
        if (isDoubleClick()) {
            return
        }
        // Signed-in users get a saving dialog and an operate record with an empty callback; guests
        // skip both. The dialog is dismissed in saveCertificate's createNote callback.
        if (AccountManager.hasUid()) {
            LoadingDialog.showDialog(this, 0,
                getString(R.string.label_edit_note_saving))
            subscribe(ApiClient.getInstance().addOperateRecord(AccountManager.getUid(),
                AccountManager.getAccessToken(), 1)) {}
        }
        saveCertificate()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_select_label, menu)
        return super.onCreateOptionsMenu(menu)
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Same save flow as complete_tv, and other items fall through to the superclass.
        if (item.itemId == R.id.menu_save && !isDoubleClick()) {
            if (AccountManager.hasUid()) {
                LoadingDialog.showDialog(this, 0,
                    getString(R.string.label_edit_note_saving))
                subscribe(ApiClient.getInstance().addOperateRecord(AccountManager.getUid(),
                    AccountManager.getAccessToken(), 1)) {}
            }
            saveCertificate()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveCertificate() {
        // A new note with a generated id and type "1"; its id also names the saved files and the
        // upload tasks.
        val noteEntity = NoteEntity(NoteEditViewModel.generateId()).apply {
            type = "1"
        }
        // The factory hands this note and the application to NoteEditViewModel.
        val editViewModel = ViewModelProvider(this, CertificateViewModelFactory(noteEntity, this))
            .get(NoteEditViewModel::class.java)
        Thread {
            // Reads the bitmap currently displayed, so the watermark is saved if it is on; the
            // cast requires the ImageView to hold a BitmapDrawable.
            val bitmap = (findViewById<ImageView>(R.id.combine_certificate).drawable as BitmapDrawable).bitmap
            // The same bitmap is saved twice, with arguments 2 and 1. The first path becomes the
            // Origin upload and the second becomes the thumbnail upload.
            val originalBitmapPath = ImageUtils2.saveTouristJpg(this, noteEntity.noteId, bitmap, 2, false)
            val finalBitmapPath = ImageUtils2.saveTouristJpg(this, noteEntity.noteId, bitmap, 1, false)
            if (AccountManager.hasUid()) {
                val userEntity =
                    RoomAiWriterDatabase.getInstance(this).userDao().all[0]
                val userId = userEntity.uid
                // The Origin task is queued only when the second save returned a non-empty path,
                // while the thumbnail task is queued either way.
                if (!TextUtils.isEmpty(finalBitmapPath)) {
                    val picTask = UploadTask(noteEntity.noteId, FileType.ORIGIN_IMG_FILE, 0)
                    picTask.userId = userId
                    picTask.fileName = "Origin" + ".png"
                    picTask.timestamp = System.currentTimeMillis()
                    picTask.localPath = originalBitmapPath
                    editViewModel.addUploadTask(picTask)
                }
                val thumbnailTask = UploadTask(noteEntity.noteId, FileType.IMG_FILE, 0)
                thumbnailTask.userId = userId
                thumbnailTask.fileName = "thumbnail" + ".png"
                thumbnailTask.timestamp = System.currentTimeMillis()
                thumbnailTask.localPath = finalBitmapPath
                editViewModel.addUploadTask(thumbnailTask)
                runOnUiThread {
                    // The loading dialog closes whatever the outcome. Only on success are the
                    // toast, directory deletion, event and finish run; on failure the activity
                    // stays with its files intact.
                    editViewModel.createNote(noteEntity) { success: Boolean, noteId: String ->
                        LoadingDialog.dismissCurrent()
                        if (success) {
                            ToastUtils.updateAndShow(getString(R.string.multiple_pics_upload_complete))
                            FileUtils.deleteDirectory(File(ImageUtils2.certificateDir))
                            EventBus.getDefault().post(KeyedTag(110023))
                            finish()
                            overridePendingTransition(0, R.anim.photo_anim)
                        }
                    }
                }
            } else {
                // Guest path: no note or upload is created here; it shows the same toast, deletes
                // the directory, posts two events and closes.
                runOnUiThread {
                    val str = getString(R.string.multiple_pics_upload_complete)
                    ToastUtils.updateAndShow(str)
                    FileUtils.deleteDirectory(File(ImageUtils2.certificateDir))
                    EventBus.getDefault().post(KeyedTag(110023))
                    EventBus.getDefault().post(KeyedTag(110027))
                    finish()
                    overridePendingTransition(0, R.anim.photo_anim)
                }
            }
        }.start()
    }
    /**
     * The unchecked cast in create assumes the provider asks this factory only for
     * NoteEditViewModel.
     */
    private class CertificateViewModelFactory(private val note: NoteEntity,
                                              private val activity: CertificatePicsPreviewActivity) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            NoteEditViewModel(
                note,
                activity.application
            ) as T
    }
}
