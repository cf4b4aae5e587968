/*
 * Binds a paged list of notes to NoteViewHolder2 rows whose layout depends on layoutStyle, with
 * the current selectionMode passed into each bind. Items are diffed by noteId and modifyTime, and
 * changed rows get a payload that routes them to bindNoteWithSelection. The long-click callback
 * receives this adapter.
 */
package app.adapter

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.account.GlideRequests
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.bean.NoteEntity

class NoteListAdapter2(
    private val activity: AppCompatActivity,
    private val glide: GlideRequests,
    private var layoutStyle: Int,
    var selectionMode: Int,
    private val longClickCallBack: Function1<NoteListAdapter2, Unit>,
    private val selectCallBlack: (NoteEntity, Int) -> Unit,
) : PagedListAdapter<NoteEntity, RecyclerView.ViewHolder>(DIF_CALLBACK) {
    companion object {
        /**
         * Notes with the same noteId count as the same item; only a modifyTime difference marks a
         * row changed.
         */
        private val DIF_CALLBACK = object : DiffUtil.ItemCallback<NoteEntity>() {
            override fun areItemsTheSame(oldItem: NoteEntity, newItem: NoteEntity): Boolean {
                return oldItem.noteId == newItem.noteId
            }

            override fun areContentsTheSame(oldItem: NoteEntity, newItem: NoteEntity): Boolean {
                return oldItem.modifyTime == newItem.modifyTime
            }

            override fun getChangePayload(oldItem: NoteEntity, newItem: NoteEntity): Any? {
                return payloadMarker
            }
        }

        private val payloadMarker = Any()
    }

    /**
     * Ids follow positions, so an id names a row slot, not a note, and changes when rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * All rows share one type; only layoutStyle chooses which layout ID is returned.
     */
    override fun getItemViewType(position: Int): Int {
        return if (layoutStyle == 0) {
            R.layout.item_note_book_note
        } else {
            R.layout.note_list_item_list_type
        }
    }

    fun setLayoutStyle(layoutStyle: Int) {
        this.layoutStyle = layoutStyle
        // Changing the type for every row makes the full refresh recreate all holders.
        notifyDataSetChanged()
    }

    /**
     * selectionMode is read at bind time, so a new value only shows on rows that are bound again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NoteViewHolder2).bindNote(getItem(position)!!, position, selectionMode)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            val item = getItem(position)
            when (holder) {
                is NoteViewHolder2 -> {
                    // The payload path passes the same arguments as the full bind but calls the
                    // selection-aware method.
                    holder.bindNoteWithSelection(item!!, position, selectionMode)
                }
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The lambda hands this adapter to longClickCallBack, so the holder can trigger the
        // callback without holding a reference to the adapter.
        return NoteViewHolder2.create(parent, glide, layoutStyle, { longClickCallBack.invoke(this) }, selectCallBlack)
    }

}
