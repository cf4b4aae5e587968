/*
 * Binds rows of a fixed list: each bind first reinstalls the click and long-click handlers, then
 * hands the item to the subclass's bindItem. Clicks go to the one listener set through
 * setOnItemClickListener, or nowhere while it is null.
 */
package app.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** An adapter over a list whose rows report clicks and long clicks to one listener. */
abstract class BaseRecyclerAdapter<T>(protected val context: Context, protected val list: List<T>) :
    RecyclerView.Adapter<RecyclerViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View?, holder: RecyclerViewHolder?, position: Int)
        fun onItemLongClick(view: View?, holder: RecyclerViewHolder?, position: Int): Boolean
    }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // The position is read at click time, so it follows moves made since the bind; it can be
        // RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(it, holder, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            // With no listener the long click is not consumed.
            itemClickListener?.onItemLongClick(it, holder, holder.adapterPosition) ?: false
        }
        bindItem(holder, list[position], position)
    }

    abstract fun bindItem(holder: RecyclerViewHolder, item: T, position: Int)
}
