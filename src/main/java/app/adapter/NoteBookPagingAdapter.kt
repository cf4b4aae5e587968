/*
 * Feeds a RecyclerView with a paged list of notebooks, then an optional status row, then an
 * add-notebook row that is always last. getItemCount and getItemViewType work out each row's kind
 * from super.getItemCount(), the number of books n. Positions 0..n-1 are books, n is the status
 * row when one is shown, and the last position is the add row. setNetworkState compares the old
 * and new status-row flags so it can insert, remove or refresh just that row. Cover or layout
 * changes rebind every row, while diff changes go through the payload path, which only updates
 * book rows.
 */
package app.adapter

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.bean.NoteBookEntity
import note.paging.NetworkState

class NoteBookPagingAdapter(
    private val activity: AppCompatActivity,
    private var layoutStyle: Int,
    private var mItemBgUrl: String,
    private val itemFlag: Int,
    private val retryCallback: () -> Unit,
) : PagedListAdapter<NoteBookEntity, RecyclerView.ViewHolder>(DIF_CALLBACK) {
    /**
     * Books with the same folderId count as the same item. Only a modifyTime change marks a row
     * changed.
     */
    companion object {
        private val DIF_CALLBACK = object : DiffUtil.ItemCallback<NoteBookEntity>() {
            override fun areItemsTheSame(oldItem: NoteBookEntity, newItem: NoteBookEntity): Boolean {
                return oldItem.folderId == newItem.folderId
            }

            override fun areContentsTheSame(oldItem: NoteBookEntity, newItem: NoteBookEntity): Boolean {
                return oldItem.modifyTime == newItem.modifyTime
            }

            // A non-null marker makes DiffUtil report each content change with a payload, so the
            // three-argument onBindViewHolder takes its bindPayload branch instead of a full
            // rebind.
            override fun getChangePayload(oldItem: NoteBookEntity, newItem: NoteBookEntity): Any? {
                return changePayloadMarker
            }
        }

        /**
         * One shared object with no data; the payload branch only checks that the payload list is
         * non-empty.
         */
        private val changePayloadMarker = Any()
    }

    /**
     * Null until the first setNetworkState call; the safe calls in hasNetworkStateItem then yield
     * false, so no status row is shown.
     */
    private var networkState: NetworkState? = null

    /**
     * Only a failed state (retry button) or one with a message shows a status row after the books.
     */
    private fun hasNetworkStateItem(): Boolean {
        return networkState?.status == Status.FAILED || networkState?.msg != null
    }

    /**
     * The order matters: the old flag must be read before the field is replaced, or the
     * insert/remove decision would compare the new state with itself.
     */
    fun setNetworkState(state: NetworkState) {
        val previousState = this.networkState
        val previousExtraRow = this.hasNetworkStateItem()
        this.networkState = state

        val newExtraRow = this.hasNetworkStateItem()
        if (previousExtraRow != newExtraRow) {
            // n is both the position of an existing status row and the position where a new one
            // goes, just before the add row. For example, with 10 books a FAILED state inserts at
            // 10 and the add row moves to 11.
            val superCount = super.getItemCount()
            if (previousExtraRow) {
                notifyItemRemoved(superCount)
            } else {
                notifyItemInserted(superCount)
            }
        } else if (newExtraRow && previousState != state) {
            notifyItemChanged(super.getItemCount())
        }
    }

    /**
     * One row more than the paged list for the add-notebook row, plus the status row when one is
     * shown.
     */
    override fun getItemCount(): Int {
        val superCount = super.getItemCount()
        val hasNetworkStateItem = hasNetworkStateItem()
        // Example: 10 books and a failed state give 10 + 1 + 1 = 12 rows.
        return superCount + 1 + if (hasNetworkStateItem) 1 else 0
    }

    /**
     * 注意：viewType的情况一共有5种：
     * 1.最后一项是network状态的情况
     * 2.否则最后一项是添加笔记本的item
     * 3.其余为笔记本item
     *
     */
    override fun getItemViewType(position: Int): Int {
        val hasNetworkStateItem = hasNetworkStateItem()
        // The status check runs first; with a status row the add row is at n + 1, which is the
        // itemCount - 1 check below.
        return if (hasNetworkStateItem && position == super.getItemCount()) {
            R.layout.network_state_item
        } else {
            // The layout IDs also serve as view types, so onCreateViewHolder can switch on them
            // directly.
            if (position == itemCount - 1) {
                //最后一项显示添加笔记本的layout
                (if (layoutStyle == 0) R.layout.item_add_book else R.layout.item_add_book_list)
            }else{
                (if (layoutStyle == 0) R.layout.item_comm_note_book else R.layout.item_comm_note_book_list)
            }
        }
    }

    /**
     * 刷新显示item的封面
     */
    fun setItemBgUrl(newItemBgUrl: String) {
        mItemBgUrl = newItemBgUrl
        // Every visible cover depends on this URL, so all rows are rebound.
        notifyDataSetChanged()
    }

    fun setLayoutStyle(layoutStyle: Int) {
        this.layoutStyle = layoutStyle
        // The style changes which layout IDs getItemViewType returns, so the full refresh makes
        // the RecyclerView build holders of the new types.
        notifyDataSetChanged()
    }

    /**
     * 按viewType绑定各类item的显示
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            //添加笔记本的item
            R.layout.item_add_book,R.layout.item_add_book_list -> {
                (holder as AddFolderViewHolder).bind()
            }
            //所有其他item：笔记本
            R.layout.item_comm_note_book,R.layout.item_comm_note_book_list -> {
                val noteBook = getItem(position)
                (holder as NoteBookViewHolder).bind(activity, noteBook, mItemBgUrl)
            }
            //network状态的item
            R.layout.network_state_item -> {
                (holder as NetworkStateViewHolder).bindState(networkState)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // Non-empty payloads come from getChangePayload, and only book holders handle them; other
        // holders keep their current binding.
        if (payloads.isNotEmpty()) {
            val noteBook = getItem(position)
            when (holder) {
                is NoteBookViewHolder -> holder.bindPayload(noteBook, mItemBgUrl)
            }
        } else {
            // With no payload, this falls back to the full bind by view type.
            onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // layoutStyle, not viewType, is what the factories use to pick a layout, so they must
            // stay in step with getItemViewType.
            R.layout.item_add_book,R.layout.item_add_book_list -> AddFolderViewHolder.create(parent, layoutStyle, itemFlag)
            R.layout.item_comm_note_book,R.layout.item_comm_note_book_list -> NoteBookViewHolder.create(parent, layoutStyle)
            R.layout.network_state_item -> NetworkStateViewHolder.create(parent, retryCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }
}
