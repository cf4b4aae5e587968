/*
 * Feeds a ListView-style widget with offline page previews, each row showing a two-digit page
 * number and the preview image loaded through Glide. The adapter keeps its own copy of the
 * OfflineDataBean items, which updateData replaces as a whole. Row views are reused through a
 * holder stored in the view's tag, so the views are looked up only when a row is first inflated.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.account.GlideRequests
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zendeza.zytnote.R
import com.zendeza.zytnote.model.OfflineDataBean
import java.util.ArrayList
import app.util.AppUtils

class OfflineDataAdapter(private val requestManager: GlideRequests)
    : BaseAdapter() {

    private val items = ArrayList<OfflineDataBean>()

    /**
     * Copies into the internal list, so later changes to the caller's list are not shown until the
     * next call.
     */
    fun updateData(data: ArrayList<OfflineDataBean>) {
        this.items.clear()
        this.items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(index: Int) = items[index]

    /**
     * The id is the position itself, so ids change meaning after each updateData.
     */
    override fun getItemId(index: Int) = index.toLong()

    override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View? {
        val view: View
        val viewHolder: OfflineDataViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.item_offline_data, parent, false)
            viewHolder = OfflineDataViewHolder(
                    view.findViewById(R.id.iv_preview),
                    view.findViewById(R.id.tv_page_num)
            )
        } else {
            view = convertView
            // A recycled view always carries a holder, because every view returned here gets its
            // tag set below.
            viewHolder = convertView.tag as OfflineDataViewHolder
        }
        view.tag = viewHolder
        val page = if (AppUtils.checkBookIsStandard(items[index].bookId)) {
            items[index].pageId + 1  // 标准本页码，加 1 显示
        } else {
            items[index].pageId
        }
        // Pads single digits: page 3 shows as "03", page 12 stays "12"; a standard book with
        // pageId 0 shows "01".
        val pageString = if (page < 10) "0${page}" else page.toString()
        viewHolder.pageNumView.text = pageString
        // Memory and disk caches are both skipped, so a preview file rewritten at the same path is
        // read again on each bind.
        requestManager.load(items[index].previewPath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(viewHolder.previewView)
        return view
    }

    class OfflineDataViewHolder(val previewView: ImageView,
                                val pageNumView: TextView)
}
