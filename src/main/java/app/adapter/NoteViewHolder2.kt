/*
 * Binds a NoteEntity to one RecyclerView row, using a grid layout (viewType 0) or a list layout
 * (viewType 1). Both bind methods set the voice and cloud icons, the selection state, the click
 * and long-press listeners, the thumbnail, the title or name, and the tags. The thumbnail comes
 * from a local cached file when one exists; otherwise a signed URL is requested for the remote
 * preview and loaded through Glide. Binding stores the display mode, which later clicks and the
 * Glide cache signature read, so a bind must happen before those run.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.AppLogger
import app.account.GlideRequests
import app.download.OssFileManager
import app.util.AppUtils
import app.util.DateUtils
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.EditNoteActivity
import com.zendeza.zytnote.activity.EditPhotoActivity
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.bumptech.glide.signature.ObjectKey
import java.io.File

class NoteViewHolder2(
    view: View,
    private val glide: GlideRequests,
    private val context: Context,
    private val viewType: Int,
    private val longClickCallBack: () -> Unit,
    private val selectCallBack: (NoteEntity, Int) -> Unit
) : RecyclerView.ViewHolder(view) {

    val thumbnailView: ImageView = view.findViewById(R.id.iv_thumbnail)
    private val rowView: View = view.findViewById(R.id.rl)
    /**
     * The context is cast to Activity here, so the holder must be built with an Activity context
     * or construction throws a ClassCastException.
     */
    private val thumbnailLoader: ThumbnailLoader = ThumbnailLoader(thumbnailView, context as Activity)

    private val voiceView: ImageView = view.findViewById(R.id.iv_voice)
    private val cloudView: ImageView = view.findViewById(R.id.iv_cloud)
    /**
     * These two IDs come from cn.smssdk.gui.R rather than the app's own R. titleView is filled
     * only in the grid layout and nameView only in the list layout.
     */
    private val titleView: TextView = view.findViewById(cn.smssdk.gui.R.id.tv_title)
    private val nameView: TextView = view.findViewById(cn.smssdk.gui.R.id.tv_name)



    private val selectIndexView: TextView = view.findViewById(R.id.tv_select)
    private val selectLayout: View = view.findViewById(R.id.ll_select)
    private val tagsView: TextView = view.findViewById(R.id.tv_tags)
    private val timeView: TextView = view.findViewById(R.id.tv_time)

    // 0: 普通模式，1: 选择模式
    private var displayMode: Int = 0

    /**
     * Rebinds every view for a possibly recycled row and replaces every listener, so no state from
     * the previous note carries over except the thumbnail tag and the select index text.
     */
    fun bindNote(note: NoteEntity, position: Int, mode: Int) {
        this.displayMode = mode


        //当且仅当关联有录音 && 未被选择时显示录音图标
        if ((note.recordFiles?.size ?: 0) > 0 && mode == 0) {
            voiceView.visibility = View.VISIBLE
        } else {
            voiceView.visibility = View.GONE
        }

        updateCloudIcon(note)

        //选择模式设置
        if (mode == 0) {
            selectLayout.visibility = View.GONE
        } else {
            selectLayout.visibility = View.VISIBLE
        }

        //选择标志设置
        if (note.isSelect) {
            selectIndexView.text = note.selectIndex.toString()
        }
        selectIndexView.isSelected = note.isSelect
        rowView.isSelected = note.isSelect

        //选择点击事件
        selectLayout.setOnClickListener {
            // Only the row highlight is flipped at once. note.isSelect is not changed here, so the
            // callback and the next bind decide the lasting state.
            rowView.isSelected = !note.isSelect
            selectCallBack.invoke(note, position)
        }

        //笔记条目点击事件
        rowView.setOnClickListener {
            openNote(note)
        }

        //笔记条目长按事件
        rowView.setOnLongClickListener {
            // Looks up the note's folder. If no folder is found or the first match is unlocked,
            // the callback runs and the press stays unconsumed. A locked folder consumes the press
            // and nothing else happens.
            val dao = RoomAiWriterDatabase.getInstance(context).bookDao()
            val list = dao.getFolder(note.folderId)
            if (list.isEmpty() || !list[0].isLocked) {
                longClickCallBack.invoke()
                return@setOnLongClickListener false
            }
            return@setOnLongClickListener true
        }

        val preview: String?  = note.imageFiles?.preview?.fileUrl
        // A missing preview gives modifyTime 0, which then becomes the Glide signature in
        // selection mode.
        val modifyTime = note.imageFiles?.preview?.modifyTime ?: 0L
        val currentTime = System.currentTimeMillis()
        val localThumbPath = PenCacheManager.getInstance().getThumbnailPath(note.noteId)

        // The remote path is taken only when a preview URL exists and no cached thumbnail file is
        // present. Otherwise the local path is loaded, even when the file does not exist.
        if (preview != null && !File(localThumbPath).exists()) {
            thumbnailView.visibility = if (viewType == 0) View.VISIBLE else View.GONE
            AppLogger.logInfo("preview", "$preview")
            loadRemoteThumbnail(preview, currentTime, modifyTime, note)
        } else {
            thumbnailView.visibility = if (viewType == 0) View.VISIBLE else View.GONE
            loadLocalThumbnail(localThumbPath, currentTime, modifyTime)
        }
        if (viewType == 1) {
            // For example, bookId -1 shows noteName. A bookId of 5 that checkBookIsInPenAble
            // rejects shows the pages label instead.
            if (!AppUtils.checkBookIsInPenAble(note.bookId) && note.bookId != -1) {
                nameView.text = AppUtils.getPagesLabel(note)
            } else {
                nameView.text = note.noteName
            }
            timeView.text = DateUtils.formatTimeCn(note.modifyTime, "yyyy/MM/dd HH:mm")
        } else {
            if (!AppUtils.checkBookIsInPenAble(note.bookId) && note.bookId != -1) {
                titleView.text = AppUtils.getPagesLabel(note)
            } else {
                titleView.text = note.noteName
            }
        }
        // Labels "a" and "b" give "#a #b " with a trailing space. A null or empty label list gives
        // an empty string.
        var tags = ""
        note.label?.forEach {
            tags += "#${it.content} "
        }
        tagsView.text = tags
    }


    /**
     * Differs from bindNote in two ways. A long press always fires the callback without checking a
     * folder lock, and an empty preview URL makes the grid thumbnail INVISIBLE, so it keeps its
     * space instead of showing.
     */
    fun bindNoteWithSelection(note: NoteEntity, position: Int, mode: Int) {
        this.displayMode = mode
        //当且仅当关联有录音 && 未被选择时显示录音图标
        if ((note.recordFiles?.size ?: 0) > 0 && mode == 0) {
            voiceView.visibility = View.VISIBLE
        } else {
            voiceView.visibility = View.GONE
        }

        updateCloudIcon(note)

        //选择模式设置
        if (mode == 0) {
            selectLayout.visibility = View.GONE
        } else {
            selectLayout.visibility = View.VISIBLE
        }

        //选择标志设置
        selectIndexView.isSelected = note.isSelect
        rowView.isSelected = note.isSelect
        if (note.isSelect) {
            selectIndexView.text = note.selectIndex.toString()
        }
        //选择点击事件
        selectLayout.setOnClickListener {
            rowView.isSelected = !note.isSelect
            selectCallBack.invoke(note, position)
        }
        //笔记条目点击事件
        rowView.setOnClickListener {
            openNote(note)
        }
        //笔记条目长按事件
        rowView.setOnLongClickListener {
            longClickCallBack.invoke()
            false
        }

        val preview: String?  = note.imageFiles?.preview?.fileUrl
        val modifyTime = note.imageFiles?.preview?.modifyTime ?: 0L
        val currentTime = System.currentTimeMillis()
        val localThumbPath = PenCacheManager.getInstance().getThumbnailPath(note.noteId)

        if (preview != null && !File(localThumbPath).exists()) {
            if (preview.isEmpty()) {
                thumbnailView.visibility = if (viewType == 0) View.INVISIBLE else View.GONE
            } else {
                thumbnailView.visibility = if (viewType == 0) View.VISIBLE else View.GONE
            }
            AppLogger.logInfo("preview", "$preview")
            loadRemoteThumbnail(preview, currentTime, modifyTime, note)
        } else {
            thumbnailView.visibility = if (viewType == 0) View.VISIBLE else View.GONE
            loadLocalThumbnail(localThumbPath, currentTime, modifyTime)
        }
        if (viewType == 1) {
            if (!AppUtils.checkBookIsInPenAble(note.bookId) && note.bookId != -1) {
                nameView.text = AppUtils.getPagesLabel(note)
            } else {
                nameView.text = note.noteName
            }
            timeView.text = DateUtils.formatTimeCn(note.modifyTime, "yyyy/MM/dd HH:mm")

        } else {
            if (!AppUtils.checkBookIsInPenAble(note.bookId) && note.bookId != -1) {
                titleView.text = AppUtils.getPagesLabel(note)

            } else {
                titleView.text = note.noteName
            }
        }

        var tags = ""
        note.label?.forEach {
            tags += "#${it.content} "
        }
        tagsView.text = tags
    }

    // 选择模式下按预览图修改时间缓存，否则每次按当前时间刷新
    private fun createOptions(currentTime: Long, modifyTime: Long): ObjectKey {
        // In selection mode the key is the preview's modifyTime, so repeated binds reuse Glide's
        // cached image. Otherwise each bind passes a new current time, the cache key differs, and
        // the image reloads.
        return ObjectKey(if (displayMode == 1) modifyTime else currentTime)
    }

    /**
     * Uses the same condition that chooses the pages label as the title, and the result is passed
     * to the editor as "key_data".
     */
    private fun hasValidBook(note: NoteEntity) = note.bookId != -1 && !AppUtils.checkBookIsInPenAble(note.bookId)

    private fun loadLocalThumbnail(localThumbPath: String, currentTime: Long, modifyTime: Long) {
        // Clearing the tag has two effects. A later remote load for the same URL is not skipped,
        // and any signed-URL reply still pending fails its tag check and is dropped.
        thumbnailView.setTag(R.id.iv_thumbnail, null)
        glide.load(localThumbPath).transform(thumbnailLoader).signature(createOptions(currentTime, modifyTime)).into(thumbnailView)
    }

    private fun loadRemoteThumbnail(preview: String, currentTime: Long, modifyTime: Long, mNote: NoteEntity) {
        // The tag remembers the last preview URL requested for this view, so a rebind with the
        // same URL skips asking for a new signed URL and reloading. It is set before the request
        // is made, so a reply for a note the view no longer shows is dropped.
        val thumbTag = thumbnailView.getTag(R.id.iv_thumbnail)
        if (preview != thumbTag) {
            thumbnailView.setTag(R.id.iv_thumbnail, preview)
            // The callback loads the signed URL only if the tag still holds this preview. For
            // example, if the view was rebound to another URL or switched to a local load, the
            // reply is ignored.
            OssFileManager.getInstance().getSignedUrl(preview, mNote.imageFiles?.preview?.objectKey) { displayUrl ->
                if (thumbnailView.getTag(R.id.iv_thumbnail) == preview) {
                    glide.load(displayUrl).transform(thumbnailLoader).signature(createOptions(currentTime, modifyTime)).into(thumbnailView)
                }
            }
        }
    }

    private fun openNote(mNote: NoteEntity) {
        // In selection mode a tap on the row acts like a tap on the selection box and toggles
        // selection rather than opening the note.
        if (displayMode == 1) {
            selectLayout.performClick()
            return
        }
        // A note type of "1" opens EditPhotoActivity, and every other type opens EditNoteActivity.
        val intent = Intent(rowView.context, if (mNote.type == "1") EditPhotoActivity::class.java else EditNoteActivity::class.java)
        val hasNoteBook = hasValidBook(mNote)
        intent.putExtra("arg_note_bean", mNote)
        intent.putExtra("key_data", hasNoteBook)

        context.startActivity(intent)
    }

    /**
     * A cloudState of -1 hides the icon. A null note shows the icon and returns without setting an
     * image. States outside 0 to 2 leave whatever image the recycled view already had.
     */
    private fun updateCloudIcon(mNote: NoteEntity?) {
        if (mNote != null && mNote.cloudState == -1) {
            cloudView.visibility = View.GONE
        } else {
            cloudView.visibility = View.VISIBLE
        }

        when (mNote?.cloudState ?: return) {
            0 -> cloudView.setImageResource(R.drawable.cloud_download_done)
            1 -> cloudView.setImageResource(R.drawable.cloud_downloading)
            2 -> cloudView.setImageResource(R.drawable.cloud_download_none)
            else -> return
        }
    }

    companion object factory {
        fun create(
            parent: ViewGroup,
            glide: GlideRequests,
            viewType: Int,
            longClickCallBack: () -> Unit,
            selectCallBack: (NoteEntity, Int) -> Unit
        ): NoteViewHolder2 {
            // Grid and list rows inflate different layouts but share one holder class, and the
            // parent's context becomes the holder's context.
            val view = LayoutInflater.from(parent.context)
                .inflate(if (viewType == 0) R.layout.item_note_book_note else (R.layout.note_list_item_list_type), parent, false)
            return NoteViewHolder2(view, glide, parent.context, viewType, longClickCallBack, selectCallBack)
        }
    }
}
