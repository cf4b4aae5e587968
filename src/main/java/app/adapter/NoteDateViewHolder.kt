/*
 * Shows a date header row in the note list by writing the note's noteId into a single text view.
 * The adapter calls bindWithActivity on a full bind and bindNote on a payload-only update, which
 * swaps the note without touching the stored activity.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.GlideRequests
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.bean.NoteEntity

class NoteDateViewHolder(
    view: View,
    private val glide: GlideRequests,
    private val context: Context
) : RecyclerView.ViewHolder(view) {
    private val dateView: TextView = view.findViewById(R.id.tv_date)
    private var note: NoteEntity? = null
    private var activity: AppCompatActivity? = null

    @SuppressLint("SetTextI18n")
    fun bindWithActivity(activity: AppCompatActivity?, note: NoteEntity?) {
        // A null note or activity leaves the row untouched, so it keeps whatever text an earlier
        // bind set.
        if (note == null || activity == null) {
            return
        }

        this.note = note
        this.activity = activity
        this.dateView.text = note.noteId
    }

    /**
     * 更新数据  不重新绑定Activity
     */
    fun bindNote(note: NoteEntity?) {
        this.note = note
        // Unlike bindWithActivity, a null note here clears the text.
        this.dateView.text = note?.noteId
    }

    companion object Factory {
        fun create(parent: ViewGroup, glide: GlideRequests): NoteDateViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.note_list_date_item, parent, false)
            return NoteDateViewHolder(view, glide, parent.context)
        }

    }
}
