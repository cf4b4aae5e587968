/*
 * Provides the "add" tile shown at the head of a folder list. A factory inflates one of two
 * layouts by style, and tapping the tile's content view opens AddFolderActivity with the folder
 * type passed along as an extra. Binding does nothing, since the tile carries no per-item data.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.afpensdk.R
import com.zendeza.zytnote.activity.AddFolderActivity

class AddFolderViewHolder(view: View, context: Context, folderType: Int) : RecyclerView.ViewHolder(view) {
    private val contentView = view.findViewById<View>(R.id.content)

    companion object Factory {
        fun create(parent: ViewGroup, style: Int, folderType: Int): AddFolderViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    if (style == 0) com.zendeza.zytnote.R.layout.item_add_book
                    else com.zendeza.zytnote.R.layout.item_add_book_list, parent, false
                )
            return AddFolderViewHolder(view, parent.context, folderType)
        }
    }

    init {
        this.contentView.setOnClickListener {
            openAddFolder(context, folderType, it)
        }
    }

    private fun openAddFolder(context: Context, folderType: Int, view: View) {
        context.startActivity(Intent(context, AddFolderActivity::class.java).apply {
            putExtra("key_folder_type", folderType)
        })
    }

    fun bind() {

    }
}
