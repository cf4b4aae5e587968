/*
 * Binds one note row in a RecyclerView list. The FACTORY inflates one of two layouts by viewType,
 * and bind or rebind fill the title, tags, labels, thumbnail, icons and selection state from a
 * NoteEntity. Both binding paths store the current note and list mode in fields that later code
 * reads: openNote checks listMode, createSignature uses it for Glide cache keys, and signed-URL
 * replies compare the stored note's id. A thumbnail comes from a local cache file when one exists,
 * otherwise from the preview URL, which is signed through OssFileManager when an account uid is
 * present. A view tag on the thumbnail remembers the last remote key so that an unchanged row
 * skips a repeated remote load.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.account.AppLogger
import app.account.GlideRequests
import app.download.OssFileManager
import app.network.NoteRequests
import app.util.AppUtils
import app.util.DateUtils
import com.bumptech.glide.signature.ObjectKey
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.EditNoteActivity
import com.zendeza.zytnote.activity.EditPhotoActivity
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.widget.LabelsView
import note.paging.EditNoteRepository
import java.io.File

/**
 * viewType 0 uses note_list_item and any other value uses note_list_item_list_type. viewType 1
 * fills nameView and timeView, and every other value fills titleView. longClickCallBack runs on a
 * long press of the content, and selectCallBack receives the note and the bound position when the
 * select layout is tapped.
 */
class NoteViewHolder(
    view: View,
    private val glide: GlideRequests,
    private val context: Context,
    private val viewType: Int,
    private val longClickCallBack: () -> Unit,
    private val selectCallBack: (NoteEntity, Int) -> Unit,
) : RecyclerView.ViewHolder(view) {

    interface NoteSwipeListener

    // Activity
    private var activity: AppCompatActivity? = null

    // 便签
    private var note: NoteEntity? = null

    // Repository
    private var repository: EditNoteRepository? = null
    // 列表模式,非0时显示选择布局
    private var listMode: Int = 0
    private var swipeListener: NoteSwipeListener? = null

    //顶部
    private val titleLayout: RelativeLayout = view.findViewById(R.id.title_layout)
    /**
     * While searching, titleLayout is hidden and resultPage and folderName are shown; outside a
     * search it is the reverse.
     */
    private val resultPage: TextView = view.findViewById(R.id.result_page)
    private val folderName: TextView = view.findViewById(R.id.folder_name)
    private val titleView: TextView = view.findViewById(R.id.tv_title)

    // 语音标记
    private val voiceIcon: ImageView = view.findViewById(R.id.iv_voice)

    // 云端图标
    private val cloudIcon: ImageView = view.findViewById(R.id.iv_cloud)

    // 内容预览图
    private val thumbnailView: ImageView = view.findViewById(R.id.iv_thumbnail)

    // 列表类型,笔记title
    private val nameView: TextView = view.findViewById(R.id.tv_name)
    /**
     * The constructor casts the thumbnail's context to Activity, so the row must be inflated with
     * an Activity context or construction throws ClassCastException. This instance is passed to
     * transform on every thumbnail load.
     */
    private val thumbnailTarget = ThumbnailLoader(thumbnailView, thumbnailView.context as Activity)
    private val labelsView: LabelsView = view.findViewById(R.id.labels_view)
    private val tagsView: TextView = view.findViewById(R.id.tv_tags)
    /**
     * The cast runs only on first access: LinearLayout for viewType 0 and FrameLayout otherwise. A
     * layout whose content view has the other type throws at that moment.
     */
    private val contentGroup: ViewGroup by lazy {
        if (viewType == 0) view.findViewById(R.id.content) as LinearLayout else view.findViewById(
            R.id.content
        ) as FrameLayout
    }

    // 便签更新时间
    private val timeView: TextView = view.findViewById(R.id.tv_time)

    // 便签内容布局
    private val contentView: View = view.findViewById(R.id.content)

    // 已选中便签计数
    private val selectCountView: TextView = view.findViewById(R.id.tv_select)

    // 批量选择布局
    private val selectLayout: View = view.findViewById(R.id.ll_select)

    @SuppressLint("SetTextI18n")
    fun bind(
        isSearching: Boolean,
        hostActivity: AppCompatActivity?,
        noteEntity: NoteEntity?,
        key: String?,
        position: Int,
        listType: Int,
    ) {
        if (isSearching) {
            titleLayout.visibility = View.GONE
            resultPage.visibility = View.VISIBLE
            folderName.visibility = View.VISIBLE
        } else {
            titleLayout.visibility = View.VISIBLE
            resultPage.visibility = View.GONE
            folderName.visibility = View.GONE
        }

        // listMode is stored before the null check, so openNote and createSignature see the new
        // mode even when the bind returns early and leaves the other views as they were.
        listMode = listType
        if (noteEntity == null || hostActivity == null) {
            return
        }
        note = noteEntity
        activity = hostActivity
        // A new EditNoteRepository is built on every bind from the database and request instances.
        val db = RoomAiWriterDatabase.getInstance(activity?.application)
        val noteService = NoteRequests.getInstance()
        repository = EditNoteRepository(db, noteService)
        // For VIP users the id is appended, and highlighting then runs on the combined text; for
        // example, name "Meeting" with id "42" becomes "Meeting -> 42".
        val noteName = if (MyApplication.isVip()) "${noteEntity.noteName} -> ${noteEntity.noteId}" else noteEntity.noteName
        val highlightedName = highlightKeyword(noteName, key)
        if (viewType == 1) {
            nameView.text = highlightedName
            timeView.text = DateUtils.formatTimeCn(noteEntity.modifyTime, "yyyy/MM/dd HH:mm")
        } else {
            titleView.text = highlightedName
        }
        if (isSearching) {
            folderName.text = noteEntity.folderName
            resultPage.text = context.getString(
                R.string.search_note_page,
                AppUtils.getPagesLabel(noteEntity)
            )
        }

        noteEntity.label?.let {
            var labels = it
            // Only the first three labels reach labelsView. subList is a view over the entity's
            // list, not a copy.
            if (it.size > 3) {
                labels = it.subList(0, 3)
            }
            labelsView.setLabels(
                false, labels
            ) { _, _, data ->
                data.content
            }
        }

        // Every label goes into the tag text, even beyond three. For example, labels "work" and
        // "ideas" give "#work #ideas " with a trailing space.
        var tagsString = ""
        noteEntity.label?.let {
            for (label in it) {
                tagsString = tagsString + "#" + label.content + ' '
            }
        }
        val highlightedTags = highlightKeyword(tagsString, key)
        tagsView.text = highlightedTags

        // oldSignature is the nullable preview modify time, which loadImage uses as the tag for
        // note types other than "0". signature falls back to 0, and timeSignature supplies a
        // per-bind cache key in createSignature.
        val url = noteEntity.imageFiles?.preview?.fileUrl
        val oldSignature = noteEntity.imageFiles?.preview?.modifyTime
        val signature = noteEntity.imageFiles?.preview?.modifyTime ?: 0
        val timeSignature = System.currentTimeMillis()
        val imagePath = PenCacheManager.getInstance().getThumbnailPath(noteEntity.noteId)
        // The remote path runs only when a URL exists and no cached thumbnail file exists. An
        // empty URL still goes to loadImage, but with viewType 0 the view stays INVISIBLE so it
        // keeps its space.
        if (url != null && !File(imagePath).exists()) {
            if (url.isEmpty()) {
                thumbnailView.visibility = if (viewType == 0) View.INVISIBLE else View.GONE
            } else {
                thumbnailView.visibility = if (viewType == 0) View.VISIBLE else View.GONE
            }
            AppLogger.logInfo("preview", url)
            loadImage(url, timeSignature, signature, noteEntity, oldSignature)
        } else {
            // A missing URL also lands here, so the local path is loaded even if the file is
            // absent.
            thumbnailView.visibility = if (viewType == 0) View.VISIBLE else View.GONE
            loadPreview(imagePath, timeSignature, signature)
        }

        val voiceSize = noteEntity.recordFiles?.size
        // Recordings take precedence over the type "1" photo icon, and both icons appear only when
        // listType is 0.
        if (voiceSize != null && voiceSize > 0 && listType == 0) {
            voiceIcon.visibility = View.VISIBLE
            voiceIcon.setImageResource(R.drawable.icon_have_voice)
        } else {
            if (noteEntity.type == "1" && listType == 0) {
                voiceIcon.visibility = View.VISIBLE
                voiceIcon.setImageResource(R.drawable.icon_have_photo)
            } else {
                voiceIcon.visibility = View.GONE
            }
        }

        updateCloudIcon(noteEntity)

        // 批量选择布局
        selectLayout.visibility = if (listType == 0) View.GONE else View.VISIBLE
        // The count text is written only for selected notes. isSelected drives the text color and
        // the content's selected state.
        if (noteEntity.isSelect) {
            selectCountView.text = noteEntity.selectIndex.toString()
        }
        // 文字颜色
        selectCountView.isSelected = noteEntity.isSelect
        contentView.isSelected = noteEntity.isSelect

        // 选择按钮
        selectLayout.setOnClickListener {
            // Only the view's selected state is flipped here, before selectCallBack runs; the
            // entity's isSelect is not changed in this holder.
            contentView.isSelected = !noteEntity.isSelect
            selectCallBack.invoke(noteEntity, position)
        }
        contentView.setOnClickListener { openNote(noteEntity) }
        // Returning false reports the long press to the View as not consumed.
        contentView.setOnLongClickListener {
            longClickCallBack.invoke()
            false
        }
    }

    /**
     * cloudState -1 hides the icon. A null note leaves the icon visible with its drawable
     * unchanged, and so does any state other than 0, 1 or 2.
     */
    private fun updateCloudIcon(noteEntity: NoteEntity?) {
        if (noteEntity != null && noteEntity.cloudState == -1) {
            cloudIcon.visibility = View.GONE
        } else {
            cloudIcon.visibility = View.VISIBLE
        }
        when (noteEntity?.cloudState) {
            0 -> cloudIcon.setImageResource(R.drawable.cloud_download_done)
            1 -> cloudIcon.setImageResource(R.drawable.cloud_downloading)
            2 -> cloudIcon.setImageResource(R.drawable.cloud_download_none)
        }
    }

    fun setSwipeListener(listener: NoteSwipeListener) {
        swipeListener = listener
    }

    /**
     * rebind repeats bind without a host activity or repository. It adds no keyword highlighting,
     * no VIP id suffix and no labelsView update. It needs a non-null noteEntity, and with viewType
     * 1 a non-null modifyTime, because of the !! dereferences below.
     */
    fun rebind(
        isSearching: Boolean,
        noteEntity: NoteEntity?,
        position: Int,
        listMode: Int,
    ) {
        if (isSearching) {
            titleLayout.visibility = View.GONE
            resultPage.visibility = View.VISIBLE
            folderName.visibility = View.VISIBLE
        } else {
            titleLayout.visibility = View.VISIBLE
            resultPage.visibility = View.GONE
            folderName.visibility = View.GONE
        }
        // The parameter shadows the field, so this. is needed to update the state that openNote
        // and createSignature read.
        this.listMode = listMode
        note = noteEntity

        val voiceSize = noteEntity?.recordFiles?.size
        if (voiceSize != null && voiceSize > 0 && listMode == 0) {
            voiceIcon.visibility = View.VISIBLE
            voiceIcon.setImageResource(R.drawable.icon_have_voice)
        } else {
            if (note?.type == "1" && listMode == 0) {
                voiceIcon.visibility = View.VISIBLE
                voiceIcon.setImageResource(R.drawable.icon_have_photo)
            } else {
                voiceIcon.visibility = View.GONE
            }
        }

        updateCloudIcon(note)

        if (viewType == 1) {
            nameView.text = note?.noteName
            timeView.text = DateUtils.formatTimeCn(note?.modifyTime!!, "yyyy/MM/dd HH:mm")
        } else {
            titleView.text = note?.noteName
        }

        if (isSearching) {
            folderName.text = note?.folderName
            resultPage.text = context.getString(
                R.string.search_note_page,
                AppUtils.getPagesLabel(note!!)
            )
        }

        var tagsString = ""
        note?.let { note ->
            note.label?.let {
                for (label in it) {
                    tagsString = tagsString + "#" + label.content + ' '
                }
            }
        }
        // Unlike bind, the tags are set as plain text with no highlight spans.
        tagsView.text = tagsString

        val url = note?.imageFiles?.preview?.fileUrl
        val oldSignature = note?.imageFiles?.preview?.modifyTime
        val signature = note?.imageFiles?.preview?.modifyTime ?: 0
        val timeSignature = System.currentTimeMillis()
        val imagePath = PenCacheManager.getInstance().getThumbnailPath(note!!.noteId)
        if (url != null && !File(imagePath).exists()) {
            if (url.isEmpty()) {
                thumbnailView.visibility = if (viewType == 0) View.INVISIBLE else View.GONE
            } else {
                thumbnailView.visibility = if (viewType == 0) View.VISIBLE else View.GONE
            }
            AppLogger.logInfo("preview", url)
            loadImage(url, timeSignature, signature, note, oldSignature)
        } else {
            thumbnailView.visibility = if (viewType == 0) View.VISIBLE else View.GONE
            loadPreview(imagePath, timeSignature, signature)
        }

        // 批量选择布局
        selectLayout.visibility = if (listMode == 0) View.GONE else View.VISIBLE
        // 文字颜色
        selectCountView.isSelected = noteEntity!!.isSelect
        contentView.isSelected = noteEntity.isSelect
        if (noteEntity.isSelect) {
            selectCountView.text = noteEntity.selectIndex.toString()
        }

        // 选择按钮
        selectLayout.setOnClickListener {
            contentView.isSelected = !noteEntity.isSelect
            selectCallBack.invoke(noteEntity, position)
        }
        contentView.setOnClickListener { openNote(noteEntity) }
        contentView.setOnLongClickListener {
            longClickCallBack.invoke()
            false
        }
    }

    /**
     * The search ignores case and finds matches that do not overlap. For example, "Note note" with
     * "note" gets colored spans at 0-4 and 5-9. The empty-keyword return also prevents an endless
     * loop, since indexOf of an empty string matches at every start index.
     */
    private fun highlightKeyword(text: String?, keyword: String?): SpannableString {
        val spannable = SpannableString(text)
        if (text == null || keyword == null || keyword.isEmpty()) return spannable

        var startIndex = 0
        while (startIndex >= 0) {
            startIndex = text.indexOf(keyword, startIndex, true)
            if (startIndex < 0) break

            val endIndex = startIndex + keyword.length
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme)),
                startIndex,
                endIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // The search resumes at the end of the match, so "aaa" with keyword "aa" colors only
            // 0-2.
            startIndex = endIndex
        }

        return spannable
    }

    /**
     * A fixed key (modifyTime) lets Glide reuse its cache only in list mode 1 or for type "1"
     * notes. Otherwise the key is the bind's timestamp, so each bind loads the image again; for
     * example, listMode 0 with type "0" gives a key that changes every time.
     */
    private fun createSignature(timeSignature: Long, modifyTime: Long, type: String) =
        ObjectKey(
            if (listMode == 1 || type == "1")
                modifyTime
            else timeSignature
        )

    /**
     * The local path becomes the tag, so a later remote load compares its URL or modify time
     * against a path and does not match. note must already be set, because of the type
     * dereference.
     */
    private fun loadPreview(imagePath: String, timeSignature: Long, modifyTime: Long) {
        // 与逻辑上的下载状态无关仅做缩略图展示
        thumbnailView.setTag(R.id.iv_thumbnail, imagePath)
        glide.load(imagePath).transform(thumbnailTarget)
            .signature(createSignature(timeSignature, modifyTime, note?.type!!))
            .into(thumbnailView)
    }

    /**
     * Type "0" notes compare the URL with the tag, and all other types compare the preview modify
     * time. A tag equal to the new value skips the load entirely. When an account uid is present,
     * the URL is first exchanged for a signed URL, and the reply is applied only if this holder
     * still shows the same note id.
     */
    private fun loadImage(
        url: String?,
        timeSignature: Long,
        modifyTime: Long,
        note: NoteEntity?,
        oldSignature: Long?,
    ) {
        val tagUrl = thumbnailView.getTag(R.id.iv_thumbnail)
        if (note?.type == "0") {
            if (url != tagUrl) {
                if (url != null && AccountManager.hasUid()) {
                    OssFileManager.getInstance()
                        .getSignedUrl(url, note?.imageFiles?.preview?.objectKey) { signedUrl ->
                            // A reply for a note this row no longer shows is dropped.
                            if (this.note?.noteId != note?.noteId) return@getSignedUrl
                            glide.load(signedUrl).transform(thumbnailTarget)
                                .signature(createSignature(timeSignature, modifyTime, note?.type!!))
                                .into(thumbnailView)
                        }
                } else {
                    glide.load(url).transform(thumbnailTarget)
                        .signature(createSignature(timeSignature, modifyTime, note?.type!!))
                        .into(thumbnailView)
                }
                // The tag is written right away, before any signed reply arrives, so a rebind
                // before the reply sees a match and does not start a second request.
                thumbnailView.setTag(R.id.iv_thumbnail, url)
            }
        } else {
            // When both values are null, as on a fresh view whose preview has no modify time,
            // nothing is loaded.
            if (oldSignature != tagUrl) {
                if (url != null && AccountManager.hasUid()) {
                    OssFileManager.getInstance()
                        .getSignedUrl(url, note?.imageFiles?.preview?.objectKey) { signedUrl ->
                            // A reply for a note this row no longer shows is dropped.
                            if (this.note?.noteId != note?.noteId) return@getSignedUrl
                            glide.load(signedUrl).transform(thumbnailTarget)
                                .signature(createSignature(timeSignature, modifyTime, note?.type!!))
                                .into(thumbnailView)
                        }
                } else {
                    glide.load(url).transform(thumbnailTarget)
                        .signature(createSignature(timeSignature, modifyTime, note?.type!!))
                        .into(thumbnailView)
                }
                // The tag holds the modify time here, not a URL.
                thumbnailView.setTag(R.id.iv_thumbnail, oldSignature)
            }
        }
    }

    /**
     * In list mode 1, a tap is routed through the select layout's click listener, so it toggles
     * selection instead of opening an editor. Type "1" opens EditPhotoActivity, and any other type
     * opens EditNoteActivity with key_data set to false.
     */
    private fun openNote(note: NoteEntity) {
        if (listMode == 1) {
            selectLayout.performClick()
            return
        }
        val intent = when (note.type) {
            "1" -> Intent(contentView.context, EditPhotoActivity::class.java).apply {
                putExtra("arg_note_bean", note)
            }

            else -> Intent(contentView.context, EditNoteActivity::class.java).apply {
                putExtra("arg_note_bean", note)
                putExtra("key_data", false)
            }
        }
        contentView.context.startActivity(intent)
    }

    /**
     * attachToRoot is false because RecyclerView attaches row views itself. parent.context becomes
     * the holder's context for strings, colors and the thumbnail cast.
     */
    companion object FACTORY {
        fun create(
            parent: ViewGroup,
            glide: GlideRequests,
            viewType: Int,
            longClickCallBack: () -> Unit,
            selectCallBack: (NoteEntity, Int) -> Unit,
        ): NoteViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    if (viewType == 0) R.layout.note_list_item else R.layout.note_list_item_list_type,
                    parent,
                    false
                )
            return NoteViewHolder(
                view,
                glide,
                parent.context,
                viewType,
                longClickCallBack,
                selectCallBack,
            )
        }
    }
}
