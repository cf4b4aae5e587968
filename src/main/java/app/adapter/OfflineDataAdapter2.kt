package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zendeza.zytnote.R
import com.zendeza.zytnote.model.OfflineDataBean
import group.OfflineDataGroup

/**
 * The pages read from the pen's memory, group after group; the writing-pad group (type 0) is
 * headed by its name. Each page shows its preview and its two-digit page number, counted from 1
 * on standard books.
 */
class OfflineDataAdapter2(groups: List<OfflineDataGroup>, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The rows: a String for a header, an OfflineDataBean for a page. */
    private val rows = ArrayList<Any>()

    init {
        for (group in groups) {
            if (group.type == 0) rows.add(context.getString(R.string.write_block))
            rows.addAll(group.mList)
        }
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position] is String) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == 0) TextView(context).apply { setPadding(24, 24, 24, 24) }
        else LayoutInflater.from(context).inflate(R.layout.item_offline_data, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row is String) {
            (holder.itemView as TextView).text = row
            return
        }
        val page = row as OfflineDataBean
        val number = if (AppUtils.checkBookIsStandard(page.bookId)) page.pageId + 1 else page.pageId
        holder.itemView.findViewById<TextView>(R.id.tv_page_num).text = if (number < 10) "0$number" else "$number"
        Glide.with(context).load(page.previewPath).skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(holder.itemView.findViewById<ImageView>(R.id.iv_preview))
    }
}
