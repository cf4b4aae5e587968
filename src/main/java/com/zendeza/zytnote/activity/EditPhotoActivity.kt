/*
 * Shows one note's photo and lets the user draw on it, rotate it, change the pen colour, rename
 * it, share it, run OCR, crop it or delete it. The flow runs onCreate, then init, then initView.
 * initView reads the note from the intent, starts the asynchronous image load and wires up the
 * NoteEditViewModel observer. loadImage sets mBitmap, the base picture that rotations and saves
 * build on. The flags rotated, rotateCount, needsClear and hasEdited are shared between onClick,
 * onBackPressed and the observer to decide whether to finish, show a reset toast or clear the
 * doodle layer. Guests save the edited image locally; signed-in users also queue an upload and
 * call trySaveNote.
 */
package com.zendeza.zytnote.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.base.AutoSizeActivity
import color.ColorResolver
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.NewLoginActivity
import com.zendeza.zytnote.R
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.pen.activity.OCRActivity
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.widget.DoodleView
import com.zendeza.zytnote.widget.LoadingDialog
import app.account.AccountManager
import app.account.GlideHelper
import app.account.KeyedTag
import app.account.NotePrefs
import app.account.ServerQueueSync
import app.dialog.CommonDialog
import app.download.OssFileManager
import app.download.UploadTask
import app.network.ApiClient
import app.network.subscribe
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import entity.PenColor
import app.popup.MoreMenuPopup
import app.popup.PenStylePopup
import app.popup.SharePopup
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import app.share.NetworkUtils
import app.share.ShareBitmapUtil
import app.util.ToastUtils
import com.bumptech.glide.signature.ObjectKey
import app.util.DateUtils
import app.util.DensityUtils
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ImageUtils2
import app.util.PermissionUtils
import app.util.RomUtils
import app.notes.viewmodel.NoteEditViewModel
import java.io.File

/**
 * Also acts as the click listener for every button registered in bindClickListeners, so all taps
 * are dispatched through onClick.
 */
class EditPhotoActivity : AutoSizeActivity(), View.OnClickListener {

    /**
     * Set from the arg_note_bean extra in initView and passed to the view model factory. noteId
     * and imageFiles are read from here, while name and label edits go through viewModel.note.
     */
    lateinit var note: NoteEntity
    private lateinit var viewModel: NoteEditViewModel
    /**
     * Tracks whether the pen style popup is open, so that a second tap on layout_edit closes it
     * instead of reopening it. The popup callback resets it after a choice is made.
     */
    var colorPickerShown = false
    /**
     * Set after a completed save has copied the drawn strokes into mBitmap. The next rotation then
     * clears the doodle layer first, so the strokes are not drawn a second time on top of the
     * rotated base.
     */
    private var needsClear = false
    /**
     * Once true, a later save finishes the activity instead of staying on the screen, and
     * onBackPressed may force the save dialog.
     */
    private var rotated = false
    /**
     * Counts 90° turns; only its remainder modulo 4 matters in onBackPressed, because four turns
     * bring the image back to where it started.
     */
    private var rotateCount = 0
    /**
     * The current base bitmap without pending strokes. It is assigned only after Glide delivers
     * the image, which is why setEditMode checks isInitialized before showing the rotate button.
     */
    private lateinit var mBitmap: Bitmap
    private var colorPopup: PenStylePopup? = null
    /**
     * Default pen colour, applied to the doodle view at the end of initView and replaced whenever
     * the style popup returns a non-empty colour.
     */
    private var currentColor: PenColor = PenColor(7, "#FC3042")
    /**
     * Only set after a title or label change comes back from InputTitleActivity. While it is true,
     * the reset-success toast after saving a non-rotated image is skipped.
     */
    private var hasEdited = false
    private val paint = Paint()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_photo)
        // 停止同步笔记
        ServerQueueSync.getInstance().pause()
        // Runs only after sync has been paused, so the note shown here is not changed by the sync
        // queue while it loads.
        init()

    }

    private fun init() {
        // Needed for onMessageEvent to receive KeyedTag events; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        initView()
        bindClickListeners()
    }

    private fun loadImage(path: String) {
        val p = path
        // A fresh millisecond signature gives each load its own Glide cache key, so an image
        // rewritten under the same path is decoded again rather than served from cache.
        val cacheKey = DateUtils.currentMillis()
        // Caps the image height at the screen height minus 150dp, leaving room for the toolbar and
        // bottom controls.
        val maxH = DensityUtils.screenHeight(this) - DensityUtils.dp2px(this, 150f)
        GlideHelper.with(this).load(p).signature(ObjectKey(cacheKey)).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                findViewById<ProgressBar>(R.id.loading_icon).visibility = View.GONE
                // Scales the drawable to full screen width while keeping its aspect ratio. For
                // example, a 1080px screen and a 2000×3000 drawable give 1080/2000×3000 = 1620px,
                // which is then cut down to maxH if it is larger.
                var height = (DensityUtils.screenWidth(this@EditPhotoActivity).toFloat() / resource.minimumWidth * resource.minimumHeight).toInt()
                if (height > maxH) {
                    height = maxH
                }
                val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
                lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                findViewById<DoodleView>(R.id.doodle_view).scaleType = ImageView.ScaleType.FIT_CENTER
                findViewById<DoodleView>(R.id.doodle_view).layoutParams = lp
                // The decoded bitmap becomes the rotation and save base; the DoodleView draws
                // strokes on top of it.
                mBitmap = (resource as BitmapDrawable).bitmap
                findViewById<DoodleView>(R.id.doodle_view).setImageBitmap(mBitmap)
                // Showing the rotate button also tells the delayed check in initView that loading
                // has finished, so the spinner is not shown late.
                findViewById<FrameLayout>(R.id.ll_rotate).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Converts the PenColor to the paint colour through ColorResolver, remembers it for later, and
     * tints the toolbar icon with the raw hex string.
     */
    private fun applyColor(c: PenColor) {
        findViewById<DoodleView>(R.id.doodle_view).setPaintColor(ColorResolver.getPaintColor(c.color, c.colorHex))
        currentColor = c
        updateIconTint(c.colorHex)
    }

    /**
     * 根据颜色值更新“笔颜色”图标的 tint（高亮底色）
     */
    private fun updateIconTint(colorStr: String) {
        // A new vector drawable is created on each call, so tinting one colour does not carry over
        // to other users of the shared resource.
        val d = VectorDrawableCompat.create(resources, R.drawable.ic_mark_pen_bg_color_high, theme)
        d?.setTint(Color.parseColor(colorStr))
        findViewById<AppCompatImageView>(R.id.iv_stroke_color_high).setImageDrawable(d)
    }

    /**
     * Switches between viewing and drawing. Edit mode shows the undo button, colour picker and
     * control layout, and hides the title bar, the edit entry and the rotate button.
     */
    fun setEditMode(isEditMode: Boolean) {
        findViewById<DoodleView>(R.id.doodle_view).let {
            it.setEditable(isEditMode)
            it.setMode(DoodleView.MODE.DOODLE_MODE)
        }

        findViewById<ImageView>(R.id.revokeButton).visibility = (if (isEditMode) View.VISIBLE else View.INVISIBLE)
        findViewById<RelativeLayout>(R.id.rl_title).visibility = (if (isEditMode) View.INVISIBLE else View.VISIBLE)
        findViewById<RelativeLayout>(R.id.layout_to_edit).visibility = (if (isEditMode) View.GONE else View.VISIBLE)
        // Rotation is hidden while drawing and also until the first bitmap has arrived, because
        // the rotate handler reads mBitmap.
        findViewById<FrameLayout>(R.id.ll_rotate).visibility = (if (isEditMode || !::mBitmap.isInitialized) View.INVISIBLE else View.VISIBLE)
        findViewById<FrameLayout>(R.id.layout_edit).visibility = (if (isEditMode) View.VISIBLE else View.GONE)
        findViewById<RelativeLayout>(R.id.ctlLayout).visibility = (if (isEditMode) View.VISIBLE else View.GONE)
    }

    /**
     * Prepares ShareBitmapUtil's static share name and timestamp before a share. When the view
     * model reports changes, the current time is used instead of the stored modifyTime.
     */
    private fun updateNoteInfo() {
        val modifyTime = if (viewModel.modified) {
            DateUtils.currentMillis()
        } else {
            viewModel.note.modifyTime
        }
        ShareBitmapUtil.setLastModifyTime(modifyTime)
        ShareBitmapUtil.setShareName(viewModel.note.noteName)
    }

    fun isEdited(): Boolean {
        return hasEdited
    }

    /**
     * Indexes from MoreMenuPopup: 0 starts OCR after a quota check, 1 opens cropping and 3 asks to
     * delete. The toolbar icon returns to normal when the popup closes.
     */
    private fun showMoreMenu(item: MenuItem) {
        val popup = MoreMenuPopup(this)
        popup.setOnDismissListener { item.setIcon(R.drawable.ic_menu_more_normal) }
        popup.setOnItemClickListener { i ->
            when (i) {
                0 ->
                    // OCR
                    subscribe(ApiClient.getInstance().getOcrTimes(AccountManager.getUid(), RomUtils.getDeviceId(this), 1)
                        ) {
                            if (it.isSuccess) {
                                if (it.getResult().status == 1) {
                                    //超出ocr次数限制，弹框提示登录
                                    val title = if (AccountManager.hasUid()) {
                                        getString(R.string.user_recoginze_dialog_title)
                                    } else {
                                        getString(R.string.tourist_recoginze_dialog_title)
                                    }
                                    val msg = if (AccountManager.hasUid()) {
                                        getString(R.string.user_recoginze_times_limit)
                                    } else {
                                        getString(R.string.tourist_recoginze_times_limit)
                                    }
                                    val confirm = if (AccountManager.hasUid()) {
                                        ""
                                    } else {
                                        getString(R.string.tourist_recoginze_dialog_confirm)
                                    }
                                    val center = getString(R.string.delete_note_dialog_left_button_text)
                                    val grayConfirmDialog: CommonDialog = CommonDialog.Builder()
                                        .setTitle(title)
                                        .setMessage(msg)
                                        .setLeftButton(center) {
                                            it.dismiss()
                                        }
                                        .setRightButton(confirm) {
                                            it.dismiss()
                                            startActivity(
                                                Intent(
                                                    this@EditPhotoActivity,
                                                    NewLoginActivity::class.java
                                                )
                                            )
                                        }
                                        .create()
                                    grayConfirmDialog.showIn(supportFragmentManager)
                                } else {
                                    startOcr()
                                }
                            }

                        }
                1 -> // 裁切
                    PhotoTailorActivity.startFromEditPhoto(
                        this@EditPhotoActivity,
                        2,
                        note.noteId,
                        "",
                        note,
                        true
                    )

                2 -> {}

                3 -> {
                    run {
                        val title = getString(R.string.delete_note_dialog_title)
                        val msg = getString(R.string.delete_note_dialog_message)
                        val center = getString(R.string.delete_note_dialog_left_button_text)
                        val confirm = getString(R.string.delete_note_dialog_right_button_text)
                        // Confirming triggers the view model's delete operation and finishes at
                        // once. The observer's tag 2 branch handles cache cleanup and the toast if
                        // it is still attached.
                        val grayConfirmDialog: CommonDialog = CommonDialog.Builder().setTitle(title).setMessage(msg).setLeftButton(center) {
                                it.dismiss()
                            }.setRightButton(confirm) {
                                it.dismiss()
                                viewModel.triggerOperation2()
                                finish()
                            }.create()
                        grayConfirmDialog.showIn(supportFragmentManager)
                    }
                }
                else -> {}
            }
        }
        popup.showAsDropDown(findViewById<Toolbar>(R.id.toolbar))
    }

    /**
     * Saves the DoodleView's composited bitmap under the note id and gives its path to OCRActivity
     * as mapurl, so OCR runs on the image including any strokes.
     */
    private fun startOcr() {
        val intent = Intent(this, OCRActivity::class.java)
        intent.putExtra("arg_note_key", note.noteId)
        intent.putExtra("need_recognize", true)
        intent.putExtra("mapurl", ImageUtils2.saveScanBitmap(this,findViewById<DoodleView>(R.id.doodle_view).getSaveBitmap(),"" + note.noteId))
        startActivity(intent)
    }

    /**
     * The toolbar navigation icon goes through onBackPressed, so the unsaved-rotation check also
     * applies to the back arrow.
     */
    private fun bindClickListeners() {
        findViewById<FrameLayout>(R.id.ll_rotate).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.img_finish).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.img_cancel).setOnClickListener(this)
        findViewById<ImageView>(R.id.revokeButton).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_edit).setOnClickListener(this)

        findViewById<ImageView>(R.id.btnEdit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).setOnClickListener(this)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    private fun initView() {
        findViewById<FrameLayout>(R.id.layout_edit).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ctlLayout).visibility = View.GONE
        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.layout_to_edit).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.ll_rotate).visibility = View.INVISIBLE

        // Raises the edit entry above the image so it is not covered when the DoodleView is
        // resized.
        findViewById<RelativeLayout>(R.id.layout_to_edit).bringToFront()

        setSupportActionBar(findViewById(R.id.toolbar))
        // The note extra is required; the screen cannot show anything without it.
        note = intent.getSerializableExtra("arg_note_bean") as NoteEntity
        findViewById<TextView>(R.id.tv_title).text = note.noteName
        val previewUrl = note.imageFiles?.preview?.fileUrl
        val route = PenCacheManager.getInstance().getThumbnailPath(note.noteId)
        // 游客模式下有预览地址时使用预览地址
        val imagePath = if (!AccountManager.hasUid() && previewUrl != null) {
            previewUrl
        } else {
            route
        }
        // Shows the spinner only if the image is still missing 500 ms later, so fast loads do not
        // flash a progress bar.
        val handler = Handler()
        handler.postDelayed({
            if (findViewById<FrameLayout>(R.id.ll_rotate).visibility == View.INVISIBLE) {
                findViewById<ProgressBar>(R.id.loading_icon).visibility = View.VISIBLE
            }
        }, 500)
        // A cached local file is loaded directly. Otherwise the preview's signed URL is loaded
        // when one is returned, and the cover download is started alongside it; a null path loads
        // nothing.
        if (File(imagePath).exists()) {
            loadImage(imagePath)
        } else {
            OssFileManager.getInstance().getSignedUrl(previewUrl, note.imageFiles?.preview?.objectKey) { path ->
                path?.let { loadImage(it) }
            }
            FileUtils.downloadNoteCover(this, note.noteId)
        }
        // 是否第一次操作
        if (!NotePrefs.isNoteEditFirstPhotoEnter()) {
            ToastUtils.showToast(this, getString(R.string.frist_edit))
        }
        // Setting the flag right after the check makes the first-edit hint appear only once.
        NotePrefs.setNoteEditFirstPhotoEnter(true)

        // The custom factory injects the note and application. ViewModelProvider keeps returning
        // the same instance for this activity across configuration changes.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return NoteEditViewModel(note, application) as T
            }
        }).get(NoteEditViewModel::class.java)
        // Handles view model results by operation tag: tag 2 is the delete path started from the
        // more menu, and tag 0 is a save.
        viewModel.resultState.observe(this) { n1 ->
            when (n1!!.status) {
                Status.SUCCESS -> {
                    val operate = n1.tag as Int
                    if (operate == 2) {
                        FileUtils.clearVideoCache(MyApplication.getInstance().applicationContext, note.noteId)
                        ToastUtils.showToast(this, getString(R.string.note_delete_success))
                        finish()
                    } else if (n1.tag as Int == 0) {
                        if (!rotated) {
                            if (!hasEdited) {
                                ToastUtils.showToast(this, getString(R.string.note_reset_success))
                            }
                            mBitmap = findViewById<DoodleView>(R.id.doodle_view).getSaveBitmap()
                            // 重置完成后清空撤销栈
                            needsClear = true
                        } else {
                            ToastUtils.showToast(this, getString(R.string.note_reset_success))
                            finish()
                        }
                    }
                }
                Status.FAILED -> {
                    val operate = n1.tag as Int
                    // Only failed saves show a message, and the text depends on whether the
                    // network is reachable.
                    if (operate == 0) {
                        ToastUtils.showToast(
                            this,
                            getString(if (NetworkUtils.isNetworkAvailable()) R.string.toast_edit_note_save_failed else R.string.toast_edit_note_save_failed_no_net)
                        )
                    }
                }
                else -> return@observe
            }
            // Closes the dialog that the finish-edit flow opened before calling trySaveNote.
            LoadingDialog.dismissCurrent()
        }
        findViewById<DoodleView>(R.id.doodle_view).setOnDoodleListener(object : DoodleView.DoodleListener {
            override fun onDrawStart() {}
            override fun onDrawing() {}
            // Each finished stroke lights the undo icon; the revoke handler turns it off again
            // when the history runs low.
            override fun onDrawFinished() {
                findViewById<ImageView>(R.id.revokeButton).setBackgroundResource(R.drawable.ic_eraser_selected)
            }
        })
        // Called last, after the DoodleView exists, so the default pen colour and icon tint are in
        // place before the first stroke.
        applyColor(currentColor)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_photo, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("PrivateApi")
    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        // Reflectively calls MenuBuilder.setOptionalIconsVisible so overflow menu items show their
        // icons. Any failure is only printed, and the menu opens as normal.
        if (menu.javaClass.simpleName.equals("MenuBuilder", ignoreCase = true)) {
            try {
                val m = menu.javaClass.getDeclaredMethod(
                    "setOptionalIconsVisible", Boolean::class.javaPrimitiveType
                )
                m.isAccessible = true
                m.invoke(menu, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(bean: KeyedTag) {
        // Closes this screen when the event with this key is posted elsewhere on the bus; the
        // handler runs on the main thread.
        if (bean.key == 110023) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_more -> {
                item.setIcon(R.drawable.ic_menu_more_expand)
                showMoreMenu(item)
            }
            // Share order: save the current composite under the note id, set the share name and
            // time, save the share image, then ask for media permission before the share popup
            // appears.
            R.id.menu_share -> {
                val imagePaths: ArrayList<String> = ArrayList()
                imagePaths.add(
                    ImageUtils2.saveScanBitmap(this, findViewById<DoodleView>(R.id.doodle_view).getSaveBitmap(), "" + note.noteId))
                updateNoteInfo()
                ShareBitmapUtil.saveShareImage(this, imagePaths)
                requestSharePermission(imagePaths)
            }

        }
        return super.onOptionsItemSelected(item)
    }

    private fun showShareMenu(imagePaths: ArrayList<String>) {
        // The popup callback acts only on indexes 0 and 1.
        val shareList: List<Int> = listOf(1, 1, 0, 0, 0)
        val sharePopup = SharePopup(this, shareList) { sharePopWindow: SharePopup, i: Int ->
            if (i == 0) {
                // If saving to the gallery fails, the popup stays open and no message is shown.
                if (ShareBitmapUtil.saveImageToGallery(this)) {
                    ToastUtils.showToast(this, getString(R.string.save_img_success))
                    sharePopWindow.dismiss()
                }
            } else if (i == 1) {
                if (ShareBitmapUtil.createSharePdf(this, imagePaths)) {
                    // The PDF path relies on shareName, which updateNoteInfo set before this popup
                    // was opened.
                    val sharePdfPath: String = ShareBitmapUtil.pdfDir + ShareBitmapUtil.shareName + ".pdf"
                    // The authority string must match the FileProvider declared in the manifest,
                    // or getUriForFile fails.
                    val uri = FileProvider.getUriForFile(
                        this,
                        "com.zendeza.zytnote.fileProvider", File(sharePdfPath)
                    )
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "application/pdf"
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(intent, getString(R.string.app_share)))
                }
                sharePopWindow.dismiss()
            }
        }
        sharePopup.showAtLocation(
            findViewById<Toolbar>(R.id.toolbar),
            Gravity.START, 0, 0
        )
    }

    override fun onBackPressed() {
        // An orientation that differs from the original forces the finish-edit dialog. For
        // example, rotateCount 3 gives 3 % 4 = 3, so the dialog is shown; rotateCount 4 gives 0,
        // so the screen closes normally.
        if(rotated && rotateCount%4 != 0)
            findViewById<AppCompatImageView>(R.id.img_finish).performClick()
        else
            super.onBackPressed()
    }

    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            R.id.btnEdit -> {
                setEditMode(true)
            }
            // Leaving edit mode through cancel also throws away the strokes drawn since the last
            // clear.
            R.id.img_cancel -> {
                setEditMode(false)
                findViewById<DoodleView>(R.id.doodle_view).clear()
            }
            R.id.img_finish -> {
                // Edit mode is left before the dialog opens, so choosing cancel in the dialog
                // keeps the strokes but returns to view mode.
                setEditMode(false)
                val grayConfirmDialog: CommonDialog = CommonDialog.Builder().setTitle(getString(R.string.finish_edit)).setMessage(getString(R.string.finish_edit_tip)).setLeftButton(getString(R.string.cancel)) {
                        it.dismiss()
                    }.setRightButton(getString(R.string.menu_complete)) {
                        // Guests have no uid, so the image is saved locally under the note name
                        // and other screens are told through EventBus; no upload is queued.
                        if (!AccountManager.hasUid()) {
                            // 游客模式
                            val name = note.noteName
                            ImageUtils2.saveTouristJpg(this, name, findViewById<DoodleView>(R.id.doodle_view).getSaveBitmap(), 1, false)
                            EventBus.getDefault().post(KeyedTag(110027))
                            // A rotated guest image finishes right after saving. Otherwise the
                            // composite becomes the new base and needsClear makes the next
                            // rotation drop the now-merged strokes.
                            if (rotated) {
                                ToastUtils.showToast(this, getString(R.string.note_reset_success))
                                finish()
                            } else {
                                if (!isEdited()) {
                                    ToastUtils.showToast(this, getString(R.string.note_reset_success))
                                }
                                mBitmap = findViewById<DoodleView>(R.id.doodle_view).getSaveBitmap()
                                needsClear = true
                            }
                        } else {
                            // Signed-in path: save the JPEG under the note id, queue an upload of
                            // it as the thumbnail, mark the note modified, show the loading dialog
                            // and save. The resultState observer dismisses the dialog.
                            val database = RoomAiWriterDatabase.getInstance(this)
                            val imagePath = ImageUtils2.saveTouristJpg(this, note.noteId, findViewById<DoodleView>(R.id.doodle_view).getSaveBitmap(), 1, false)
                            val uploadTask = UploadTask(note.noteId, FileType.IMG_FILE, 0)
                            // The upload file name is uid-noteId-thumbnail.png, with the uid taken
                            // from the first row of the user table.
                            uploadTask.fileName = database.userDao().getAll()[0].uid + "-" + note.noteId + "-thumbnail.png"
                            uploadTask.localPath = imagePath
                            uploadTask.userId = database.userDao().getAll()[0].uid
                            uploadTask.timestamp = System.currentTimeMillis()
                            viewModel.addUploadTask(uploadTask)
                            viewModel.modified = true
                            LoadingDialog.showOnUiThread(this, 0, getString(R.string.reset_go_on))
                            // Updates the preview's modify time before saving, so the stored note
                            // records when the image changed.
                            note.imageFiles?.preview?.modifyTime = DateUtils.currentMillis()
                            viewModel.trySaveNote()
                        }
                        it.dismiss()

                    }.create()
                grayConfirmDialog.showIn(supportFragmentManager)
            }
            R.id.layout_edit -> {
                if (!colorPickerShown) {
                    colorPickerShown = true
                    if (colorPopup == null) {
                        // Created once and reused. An empty colour from the callback keeps the
                        // current pen, but it still resets the shown flag.
                        colorPopup = PenStylePopup(this, 0, 1) { _, color, _, style ->
                            if (color.isNotEmpty()) {
                                applyColor(PenColor(style, color))
                            }
                            colorPickerShown = false
                        }

                    }
                    // With bottom gravity, a y offset equal to the button bar's height places the
                    // popup just above that bar.
                    colorPopup?.showAtLocation(
                        findViewById<RelativeLayout>(R.id.buttons_layout),
                        Gravity.START or Gravity.BOTTOM,
                        0,
                        findViewById<RelativeLayout>(R.id.buttons_layout).height)
                } else {
                    colorPickerShown = false
                    colorPopup?.dismiss()
                }
            }
            R.id.ll_rotate -> {
                // Strokes already saved into mBitmap are cleared here; without this they would
                // stay unrotated on top of the turned image.
                if (needsClear) {
                    findViewById<DoodleView>(R.id.doodle_view).clear()
                    needsClear = false
                }
                // Each tap turns the base bitmap a further 90° and shows it; the strokes layer is
                // not rotated with it.
                mBitmap = ImageUtils2.rotateImageViewForPhotoPreview(90, mBitmap)
                findViewById<DoodleView>(R.id.doodle_view).setImageBitmap(mBitmap)
                rotated = true
                rotateCount += 1
            }
            R.id.revokeButton -> {
                val max = findViewById<DoodleView>(R.id.doodle_view).revoke()
                // With a result of 1, only the undo icon switches off; at 0 or below, the "nothing
                // to undo" toast is also shown.
                if (max <= 1) {
                    findViewById<ImageView>(R.id.revokeButton).setBackgroundResource(R.drawable.ic_eraser_unselected)
                }
                if (max <= 0) {
                    Toast.makeText(this, getString(R.string.no_data_for_revoke), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.tv_title -> {// 输入标题页面，传入原来的数据
                // 需要传递的数据放入 arg_result_data 中传递
                val intent = Intent(this, InputTitleActivity::class.java)
                val name = viewModel.note.noteName
                val label = viewModel.note.label
                intent.putExtra("arg_result_data", InputTitleActivity.ResultData(name, label))
                // Request code 10000 is matched in onActivityResult to apply the returned title
                // and labels.
                startActivityForResult(intent, 10000)
            }
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            if (null != data) {
                // 存在返回数据的处理
                val retData = data.getSerializableExtra("arg_result_data") as InputTitleActivity.ResultData
                // A null or empty name leaves the title unchanged, but the returned labels are
                // always applied.
                if (null != retData.noteName && retData.noteName.isNotEmpty()) {
                    viewModel.note.noteName = retData.noteName ?: ""
                    findViewById<TextView>(R.id.tv_title).text = viewModel.note.noteName
                }
                viewModel.note.label = retData.labels
                // Marking the note modified also makes updateNoteInfo use the current time for the
                // next share, before the save is started.
                viewModel.modified = true
                hasEdited = true
                viewModel.trySaveNote()
            }
        }
    }

    private fun requestSharePermission(imagePaths: ArrayList<String>) {
        // Asks for media permissions with an explanation interceptor. Granting any of them opens
        // the share popup, and denial shows an error toast.
        val permissions = XXPermissions.with(this).permission(PermissionUtils.mediaPermissions)
        val desc = getString(R.string.common_permission_get_local_message)
        permissions.interceptor(PermissionUtils.PermissionDescriptionInterceptor(desc))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    showShareMenu(imagePaths)
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    ToastUtils.showErrorToast(this@EditPhotoActivity, getString(R.string.no_authority_share))
                }
            })
    }

    companion object {
        private val TAG = EditPhotoActivity::class.java.simpleName
    }
}
