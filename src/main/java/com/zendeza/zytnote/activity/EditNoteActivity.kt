package com.zendeza.zytnote.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.account.AccountManager
import app.account.CacheFileUploader
import app.account.FollowUpFormLayout
import app.account.GlideHelper
import app.download.UploadTask
import entity.EventMessage
import app.mail.MailSender
import app.network.ApiClient
import app.network.subscribeWithError
import app.notes.viewmodel.NoteEditViewModel
import app.pen.PenManager
import app.util.AppUtils
import app.util.DateUtils
import app.util.ImageUtils2
import app.util.PenStrokeUtils
import app.util.PermissionUtils
import app.util.RecognizeHelper
import app.util.ToastUtils
import audio.AudioEncoder
import entity.PenColor
import com.alibaba.fastjson.JSON
import com.bumptech.glide.load.resource.bitmap.Rotate
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.lib.pen.ui.view.StrokeView
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.model.InsertPicture
import com.zendeza.zytnote.pen.activity.OCRActivity
import com.zendeza.zytnote.pen.activity.ReplayActivity
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.widget.LoadingDialog
import entity.ImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import note.paging.NetworkState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.internal.Ref

/**
 * The note editor: shows a note's page (StrokeView over the page's background) with the strokes
 * cached for it and the pen's live strokes, and saves the note when it is left. From here a note
 * gets a picture, recordings, a replay, OCR of a picked area, form recognition and sharing by mail.
 *
 * Extras: arg_note_bean (the note; none starts a new one), is_edit_state (opened by writing, so
 * the note's files are local), key_data (the note belongs to a notebook page), key_id and
 * key_index (book and page of a new note), need_share_mail (mail the page once it is shown).
 */
class EditNoteActivity : ToolbarActivity() {

    lateinit var viewModel: NoteEditViewModel
    val strokes = ArrayList<PenStroke>()
    var hasPendingUpdate = true
    var defaultBookId = -1
        private set
    var defaultPageId = -1
        private set
    private var penWidth = 1f
    val strokeWidth: Float
        get() = penWidth
    private var isBookPage = false
    private var needShareMail = false
    private var closing = false

    private val strokeView: StrokeView
        get() = findViewById(R.id.stroke_view)

    private val dotListener: (DotUnit) -> Boolean = { onPenDot(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_edit_note)
        super.onCreate(savedInstanceState)
        isBookPage = intent.getBooleanExtra("key_data", false)
        needShareMail = intent.getBooleanExtra("need_share_mail", false)
        val note = Ref.ObjectRef<NoteEntity>()
        note.element = intent.getSerializableExtra("arg_note_bean") as NoteEntity? ?: newNote()
        viewModel = ViewModelProvider(this, NoteViewModelFactory(note, this))[NoteEditViewModel::class.java]
        defaultBookId = viewModel.note.bookId
        defaultPageId = viewModel.note.pageId ?: -1
        // The sync leaves the note open here alone (ServerQueueSync.isNoteBeingEdited).
        MyApplication.instance.editingNoteId = viewModel.note.noteId
        findViewById<TextView>(R.id.tv_title).text = viewModel.note.noteName
        EventBus.getDefault().register(this)
        // Saving goes through the view model's operations, which run while they are observed.
        viewModel.resultState.observe(this) {
            if (it?.status == Status.FAILED) ToastUtils.show(this, getString(R.string.toast_edit_note_save_failed))
        }
        applyPenAttribute()
        bindClicks()
        if (!intent.getBooleanExtra("is_edit_state", false) && viewModel.downloadFiles()) {
            viewModel.uiState.observe(this) { onDownloadState(it) }
        } else {
            openNote()
        }
        XXPermissions.with(this).permission(PermissionUtils.bluetoothPermissions).request(NotePermissionCallback(this))
    }

    /**
     * A note of the page being written: a notebook page note (type 2) in the page's folder, or a
     * writing-pad note (type 0). Without key_id the first dot gives its book and page.
     */
    private fun newNote() = NoteEntity(NoteEditViewModel.generateId()).apply {
        type = if (isBookPage) "2" else "0"
        bookId = intent.getIntExtra("key_id", -1)
        pageId = intent.getIntExtra("key_index", -1).takeIf { it >= 0 }
    }

    private fun onDownloadState(state: NetworkState?) {
        when (state?.status) {
            Status.RUNNING -> LoadingDialog.show(this, 0, state.msg)
            Status.SUCCESS -> {
                LoadingDialog.dismissCurrent()
                openNote()
            }
            Status.FAILED -> {
                LoadingDialog.dismissCurrent()
                ToastUtils.show(this, getString(R.string.note_download_failed))
                openNote()
            }
            else -> {}
        }
    }

    /**
     * Opens the note's stroke cache; once it has loaded, its strokes are drawn again and the dots
     * the pen wrote meanwhile follow (StrokeLoadCallback).
     */
    private fun openNote() {
        strokeView.cacheResultCallBack = {
            strokeView.loadStrokes { list ->
                StrokeLoadCallback(this).invoke(list)
                if (needShareMail) {
                    needShareMail = false
                    strokeView.post { shareByMail() }
                }
            }
        }
        strokeView.loadNoteCache(viewModel.note.noteId) { viewModel.modified = true }
        loadBackground()
        viewModel.note.insertPicture?.let { picture ->
            GlideHelper.with(this).asBitmap().load(picture.picPath)
                .into(PictureSaveTarget(JSON.toJSONString(picture.cropReactF), this))
        }
    }

    private fun applyPenAttribute() {
        val attribute = viewModel.noteRepository.database.penAttributeDao().getPenAttributeByUserId(AccountManager.getUid())
            ?: return
        strokeView.setStrokeColor(PenColor(attribute.penColorIndex, attribute.penColorHex), true)
        strokeView.setNoteColor(PenColor(attribute.markColorIndex, attribute.markColorHex))
        setStrokeWidth(attribute.penWidth)
    }

    fun setStrokeWidth(width: Float) {
        penWidth = width
        strokeView.setStrokeWidth(width, true)
    }

    /**
     * Scrolls to the page of this book and page, when it is shown.
     */
    fun refreshStrokePosition(bookId: Int, pageId: Int) {
        val page = strokeView.pageMap[bookId * 10000 + pageId] ?: return
        strokeView.post { strokeView.smoothScrollTo(0, page.top) }
    }

    /**
     * The printed page under the strokes, for a notebook page.
     */
    private fun loadBackground() {
        val note = viewModel.note
        val pageId = note.pageId
        if (!isBookPage || note.bookId < 0 || pageId == null) return
        subscribeWithError(ApiClient.getInstance().queryBookBackgrounds(AccountManager.getUid(), AccountManager.getAccessToken(), "${note.bookId}", "$pageId"), {
            if (it.isSuccess && it.result.list.isNotEmpty()) {
                GlideHelper.with(this).asBitmap().load(it.result.list[0].url).into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        strokeView.setBgWriteBitmapAt(resource, note.bookId, pageId)
                    }
                })
            }
        }, PrintErrorAction)
    }

    /**
     * The inserted picture; a replay shows it too.
     */
    fun setPenSettings(imageItem: ImageItem) {
        MyApplication.penController = imageItem
    }

    /**
     * Keeps the inserted picture with the note and queues its upload, its crop points going along.
     */
    fun onInsertPictureSaved(note: NoteEntity, insertPicture: InsertPicture) {
        note.insertPicture = insertPicture
        val task = UploadTask(note.noteId, FileType.IMG_BG, 0)
        task.fileName = "${AccountManager.getUid()}-${note.noteId}-newimage.png"
        task.localPath = insertPicture.picPath
        task.imagePosition = insertPicture.cropReactF
        task.timestamp = DateUtils.currentMillis()
        viewModel.addUploadTask(task)
        viewModel.modified = true
    }

    /**
     * Shows whether a pen is connected.
     */
    fun refreshPenState() {
        findViewById<ImageView>(R.id.iv_pen_state).setImageResource(
            if (PenManager.getInstance().isPenConnected()) R.drawable.ic_smart_pen_connect else R.drawable.ic_smart_pen_unconnected
        )
    }

    /**
     * Dots of this note's page are drawn and cached (true). A new note takes the page of its first
     * dot; a dot on another page ends this note and goes on, with the rest of its stroke, to the
     * screen that takes the pen next (a note list opens that page's note). The bottom-area
     * buttons of special books and the recognition box of the forms act instead of writing.
     */
    private fun onPenDot(dot: DotUnit): Boolean {
        if (AppUtils.isSpecialPenid(dot.bookId) && AppUtils.checkInBottomArea(dot)) {
            when (AppUtils.checkNotePageType(dot)) {
                1 -> AppUtils.openNoteByType(this)
                9 -> shareByMail()
            }
            return false
        }
        if (FollowUpFormLayout.getInstance().isDotInArea(dot)) {
            if (dot.type == Dot.DotType.PEN_UP) recognizeForm(dot.bookId)
            return false
        }
        val note = viewModel.note
        if (note.bookId == -1 || note.pageId == null) {
            note.bookId = dot.bookId
            note.pageId = dot.pageId
            defaultBookId = dot.bookId
            defaultPageId = dot.pageId
        } else if (note.bookId != dot.bookId || note.pageId != dot.pageId) {
            PenManager.getInstance().handOnDot(dot)
            onBackPressed()
            return false
        }
        strokeView.addDot(dot)
        return true
    }

    private fun bindClicks() {
        findViewById<View>(R.id.tv_title).setOnClickListener {
            val intent = Intent(this, InputTitleActivity::class.java)
            intent.putExtra("arg_result_data", InputTitleActivity.ResultData(viewModel.note.noteName, viewModel.note.label))
            startActivityForResult(intent, REQUEST_TITLE)
        }
        findViewById<View>(R.id.btn_insert_pic).setOnClickListener {
            XXPermissions.with(this).permission(arrayOf(Manifest.permission.CAMERA)).request(CameraPermissionCallback(this))
        }
        findViewById<View>(R.id.btn_record).setOnClickListener { onRecordClick() }
        findViewById<View>(R.id.btn_play_audio).setOnClickListener {
            saveNote {
                startActivity(Intent(this, PlayAudioActivity::class.java).putExtra("arg_note_key", viewModel.note))
            }
        }
        findViewById<View>(R.id.btn_replay).setOnClickListener {
            saveNote {
                startActivity(Intent(this, ReplayActivity::class.java)
                    .putExtra(ReplayActivity.ARG_NOTE_KEY, viewModel.note.noteId)
                    .putExtra(ReplayActivity.ARG_BOOK_ID_KEY, viewModel.note.bookId)
                    .putExtra(ReplayActivity.ARG_PAGE_ID_KEY, viewModel.note.pageId ?: -1))
            }
        }
        findViewById<View>(R.id.btn_ocr).setOnClickListener {
            val intent = Intent(this, RecognizePickAreaActivity::class.java)
            intent.putExtra("key_title_name", viewModel.note.noteName)
            intent.putExtra("key_note_bg_path", savePagePicture())
            startActivityForResult(intent, REQUEST_PICK_AREA)
        }
        findViewById<View>(R.id.btn_share_mail).setOnClickListener { shareByMail() }
        findViewById<TextView>(R.id.btn_eraser).setOnClickListener { toggleMode(StrokeView.EditMode.ERASER) }
        findViewById<TextView>(R.id.btn_mark).setOnClickListener { toggleMode(StrokeView.EditMode.MARK) }
    }

    private fun toggleMode(mode: StrokeView.EditMode) {
        strokeView.editMode = if (strokeView.editMode == mode) StrokeView.EditMode.STROKE else mode
        findViewById<View>(R.id.btn_eraser).isSelected = strokeView.editMode == StrokeView.EditMode.ERASER
        findViewById<View>(R.id.btn_mark).isSelected = strokeView.editMode == StrokeView.EditMode.MARK
    }

    private fun onRecordClick() {
        if (viewModel.isRecording) {
            stopRecording()
            return
        }
        XXPermissions.with(this).permission(arrayOf(Manifest.permission.RECORD_AUDIO)).request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                if (!all) return
                val file = viewModel.recordAudio(object : AudioEncoder.AudioEncoderCallback {
                    override fun onStatusChanged(status: Int) {}
                })
                viewModel.isRecording = file != null
                updateRecordButton()
            }

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                ToastUtils.show(this@EditNoteActivity, getString(R.string.permission_fail))
            }
        })
    }

    private fun stopRecording() {
        if (viewModel.saveAudioFile() != null) viewModel.modified = true
        viewModel.isRecording = false
        updateRecordButton()
    }

    private fun updateRecordButton() {
        findViewById<TextView>(R.id.btn_record).setText(if (viewModel.isRecording) R.string.edit_note_record_stop else R.string.edit_note_record)
    }

    /**
     * The page as the screen shows it, written to a PNG; its path.
     */
    private fun savePagePicture(): String {
        val page = strokeView.getChildAt(0)
        val bitmap = Bitmap.createBitmap(page.width.coerceAtLeast(1), page.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        page.draw(canvas)
        return ImageUtils2.saveScanBitmap(this, bitmap, viewModel.note.noteId)
    }

    /**
     * Mails the page to the account's default share address, and tells the server; without one
     * the address is asked for first.
     */
    fun shareByMail() {
        viewModel.noteRepository.fetchDefaultShareEmail { ok, mail ->
            if (!ok || mail.isEmpty()) {
                ToastUtils.show(this, getString(R.string.share_mail_no_address))
                startActivity(Intent(this, SetDefaultToEmailActivity::class.java))
                return@fetchDefaultShareEmail
            }
            LoadingDialog.show(this, 0, getString(R.string.sharring))
            AppUtils.sendMailWithPic(viewModel.note.noteName ?: "", mail, savePagePicture(), object : MailSender.MailSendListener {
                override fun onSuccess() {
                    LoadingDialog.dismissCurrent()
                    viewModel.noteRepository.shareNoteByEmail(mail, viewModel.note.noteId)
                    ToastUtils.show(this@EditNoteActivity, getString(R.string.share_mail_success, mail))
                }

                override fun onFailure(e: Exception) {
                    LoadingDialog.dismissCurrent()
                    ToastUtils.show(this@EditNoteActivity, getString(R.string.share_mail_failed))
                }
            })
        }
    }

    /**
     * Recognises what was written in the boxes of a form (book 1200 the follow-up form, 1201 the
     * medication list): a box with strokes counts as filled in, and a box written in by hand gets
     * the recognised text. The result shows in FormRecognizeResultActivity.
     */
    private fun recognizeForm(bookId: Int) {
        val formType = bookId - 1200
        val layout = FollowUpFormLayout.getInstance()
        val items = if (formType == 0) layout.items else layout.medicationItems
        val pageStrokes = PenCacheManager.getInstance().getCurrentStrokes().filter { it.bookId == bookId }.toMutableList()
        LoadingDialog.show(this, 0, getString(R.string.recognizing))
        GlobalScope.launch(Dispatchers.Default) {
            val recognized = try {
                RecognizeHelper.getInstance().init(this@EditNoteActivity)
                items.forEach { item ->
                    val written = PenStrokeUtils.clipStrokes(pageStrokes, item.validArea)
                    item.isEdit = written.isNotEmpty()
                    item.recognizeResult = ""
                    if (item.isEdit && item.type == 0) {
                        RecognizeHelper.getInstance().recognize(written) { item.recognizeResult = it }
                    }
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            withContext(Dispatchers.Main) {
                LoadingDialog.dismissCurrent()
                if (recognized) {
                    FormRecognizeResultActivity.start(this@EditNoteActivity, formType)
                } else {
                    ToastUtils.show(this@EditNoteActivity, getString(R.string.can_not_reg))
                }
            }
        }
    }

    /**
     * Writes the strokes out; a changed note then queues its stroke file and preview for upload
     * and is saved (NoteEditViewModel.trySaveNote).
     */
    private fun saveNote(then: () -> Unit) {
        val cache = strokeView.noteCacheModel
        if (cache == null) {
            then()
            return
        }
        PenCacheManager.getInstance().save {
            if (viewModel.modified) {
                CacheFileUploader(viewModel.note.noteId, viewModel.noteRepository.database, null, DateUtils.currentMillis()).invoke(cache)
                viewModel.trySaveNote()
                viewModel.modified = false
            }
            then()
        }
    }

    override fun onBackPressed() {
        // Dots keep coming while the save runs; the note is left once.
        if (closing) return
        closing = true
        if (viewModel.isRecording) stopRecording()
        saveNote {
            strokeView.finishCache()
            MyApplication.instance.editingNoteId = ""
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        PenManager.getInstance().setPenCallback(dotListener)
        refreshPenState()
    }

    override fun onDestroy() {
        PenManager.getInstance().removePenCallback(dotListener)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A picture placed on the page in EditNoteBgActivity (code 10086): turned as it was placed,
     * and its rectangle (px) becomes the crop points (x, y, width, height in dp) that
     * PictureSaveTarget applies and keeps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPictureEvent(event: EventMessage<Any>) {
        if (event.code != 10086) return
        val item = event.data as ImageItem
        val density = resources.displayMetrics.density
        val rect = item.rect
        val points = listOf(rect.left / density, rect.top / density, rect.width() / density, rect.height() / density)
        GlideHelper.with(this).asBitmap().load(item.path).transform(Rotate(item.rotateDegree.toInt()))
            .into(PictureSaveTarget(JSON.toJSONString(points), this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_TITLE -> {
                val result = data.getSerializableExtra("arg_result_data") as InputTitleActivity.ResultData
                if (!result.noteName.isNullOrEmpty()) {
                    viewModel.note.noteName = result.noteName
                    findViewById<TextView>(R.id.tv_title).text = result.noteName
                }
                viewModel.note.label = result.labels
                viewModel.modified = true
            }
            REQUEST_PICK_AREA -> startActivity(Intent(this, OCRActivity::class.java)
                .putExtra("arg_note_key", viewModel.note.noteId)
                .putExtra("need_recognize", true)
                .putExtra("mapurl", data.getStringExtra("key_note_crop_path")))
        }
    }

    companion object {
        private const val REQUEST_TITLE = 10000
        private const val REQUEST_PICK_AREA = 10001
    }
}
