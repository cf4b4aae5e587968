/*
 * Shows one notebook row in the grid layout (style 0) or the list layout, with the name, a lock
 * icon, and either a cover image or the modify time. bind does a full bind and bindPayload does a
 * diff update. Both store the entity and attach new click and long-click listeners that capture
 * it. A click saves the book and folder ids to NotePrefs, then starts NoteBookNoteListActivity
 * with the entity under "key_data"; the payload path first posts EventMessage code 2. A long click
 * opens NoteBookMenuPopup and posts the chosen index with the entity on EventBus.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.account.GlideHelper
import app.account.NotePrefs
import entity.EventMessage
import app.popup.NoteBookMenuPopup
import app.util.DateUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.NoteBookNoteListActivity
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.widget.DisplayUtils
import org.greenrobot.eventbus.EventBus

class NoteBookViewHolder(view: View, private val context: Context, private val viewType: Int) : RecyclerView.ViewHolder(view) {
    private var noteBook: NoteBookEntity? = null
    /**
     * Both row layouts must contain each id looked up here, because these non-null fields are
     * filled whichever layout was inflated.
     */
    private val nameView: TextView = itemView.findViewById(cn.smssdk.gui.R.id.tv_name)
    private val createTimeView: TextView = itemView.findViewById(R.id.tv_create_time)
    private val contentView: View = itemView.findViewById(com.afpensdk.R.id.content)
    private val bookTypeView: TextView = itemView.findViewById(R.id.tv_book_type)
    private val lockView:AppCompatImageView = itemView.findViewById(R.id.iv_lock)


    companion object ViewHolderFactory{
        /**
         *
         * @param viewType 0 使用 item_comm_note_book 布局，其它使用 item_comm_note_book_list 布局
         */
        fun create(parent: ViewGroup, viewType: Int): NoteBookViewHolder {
            // Example: style 0 inflates item_comm_note_book, and any other value such as 1
            // inflates item_comm_note_book_list.
            val view = if (viewType == 0){
                LayoutInflater.from(parent.context).inflate(R.layout.item_comm_note_book, parent, false)
            }else{
                LayoutInflater.from(parent.context).inflate(R.layout.item_comm_note_book_list, parent, false)
            }
            return NoteBookViewHolder(view, parent.context, viewType)
        }
    }

    fun bind(activity: AppCompatActivity, noteBook: NoteBookEntity?, itemBgUrl: String) {
        this.noteBook = noteBook
        nameView.text = noteBook?.folderName
        if (viewType == 0) {
            // Only the grid layout is used for the cover view, so it is looked up inside this
            // branch on each bind.
            val homeItemBgView:AppCompatImageView = itemView.findViewById(R.id.img_item_bg)
            // An empty URL loads the bundled default drawable; any other URL is loaded by Glide
            // with 6-pixel rounded corners.
            val request = if (itemBgUrl.isEmpty()) {
                GlideHelper.with(context).load(R.drawable.home_item_bg_default)
            } else {
                GlideHelper.with(context).load(itemBgUrl).apply(RequestOptions.bitmapTransform(RoundedCorners(6)))
            }
            request.into(homeItemBgView)
            // The grid style hides the time and the list style shows it; visibility is set in both
            // branches because holders are recycled.
            createTimeView.visibility = View.GONE
        } else{
            createTimeView.visibility = View.VISIBLE
        }
        // The text is set in both styles, using the pattern year/month/day hour:minute.
        createTimeView.text = DateUtils.formatTimeCn(DisplayUtils.parseLongSafe(noteBook?.modifyTime), "yyyy/MM/dd HH:mm")
        // Both branches set the lock visibility, so a recycled holder never keeps the previous
        // book's lock state.
        if (noteBook!!.isLocked){
            lockView.visibility = View.VISIBLE
        }else{
            lockView.visibility = View.GONE
        }
        // New listeners on each bind make clicks act on this bind's entity, not on one left over
        // from a recycled row.
        contentView.setOnClickListener {
            openBookNotes(noteBook, it)
        }
        contentView.setOnLongClickListener {
            showBookMenu(noteBook, it)
            // Returning true consumes the long press.
            return@setOnLongClickListener true
        }
    }

    /**
     * Refreshes the name, cover and lock and attaches new listeners for the new entity;
     * createTimeView text and visibility keep their values from the last full bind.
     */
    fun bindPayload(noteBook: NoteBookEntity?, itemBgUrl: String) {
        this.noteBook = noteBook
        nameView.text = noteBook?.folderName

        if (viewType == 0) {
            val homeItemBgView:AppCompatImageView = itemView.findViewById(R.id.img_item_bg)
            val request = if (itemBgUrl.isEmpty()) {
                GlideHelper.with(context).load(R.drawable.home_item_bg_default)
            } else {
                GlideHelper.with(context).load(itemBgUrl).apply(RequestOptions.bitmapTransform(RoundedCorners(6)))
            }
            request.into(homeItemBgView)
        }
        if (noteBook!!.isLocked){
            lockView.visibility = View.VISIBLE
        }else{
            lockView.visibility = View.GONE
        }
        contentView.setOnLongClickListener {
            showBookMenuOnBind(noteBook, it)
            return@setOnLongClickListener true
        }
        contentView.setOnClickListener {
            postOpenBook(noteBook, it)
        }
    }

    /**
     * 点击事件, 直接进入笔记本
     */
    private fun openBookNotes(entity: NoteBookEntity, view: View) {
        //打开笔记本列表
        val intent = Intent(context, NoteBookNoteListActivity::class.java)
        NotePrefs.setBookFolderId(entity.bookId, entity.folderId)
        intent.putExtra("key_data", entity)
        context.startActivity(intent)
    }


    /**
     * 点击事件, 先分派事件，再进入笔记本
     */
    private fun postOpenBook(entity: NoteBookEntity, view: View) {
        // The event is posted before the activity starts; apart from that, the steps match
        // openBookNotes.
        EventBus.getDefault().post(EventMessage(2, entity))
        val intent = Intent(context, NoteBookNoteListActivity::class.java)
        NotePrefs.setBookFolderId(entity.bookId, entity.folderId)
        intent.putExtra("key_data", entity)
        context.startActivity(intent)
    }

    private fun showBookMenu(entity: NoteBookEntity, view: View): Boolean {
        // The menu index is posted as the EventMessage code, so subscribers tell actions apart by
        // index; code 2 is also what postOpenBook sends.
        object : NoteBookMenuPopup(context, entity.folderName, entity.isLocked) {
            override fun onMenuItemSelected(index: Int) {
                EventBus.getDefault().post(EventMessage(index, entity))
            }
        }.showAtLocation(contentView, Gravity.START, 0, 0)
        // The long-click listener ignores this value and returns true itself.
        return false
    }

    private fun showBookMenuOnBind(entity: NoteBookEntity, view: View): Boolean {
        object : NoteBookMenuPopup(context, entity.folderName, entity.isLocked) {
            override fun onMenuItemSelected(index: Int) {
                EventBus.getDefault().post(EventMessage(index, entity))
            }
        }.showAtLocation(contentView, Gravity.START, 0, 0)
        return false
    }

}
