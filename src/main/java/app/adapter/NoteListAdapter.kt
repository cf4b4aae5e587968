/*
 * Feeds a paged list of notes into a RecyclerView with three row kinds: date headers (notes whose
 * noteName is null), note cards, and an optional trailing network-state row. View types are the
 * layout resource ids themselves, so getItemViewType, onCreateViewHolder and onBindViewHolder all
 * switch on the same values. Changes found by DiffUtil arrive as one shared payload marker, which
 * routes to a lighter rebind path. When the adapter is attached to a grid, a span-size lookup
 * makes headers and the network row fill a whole line.
 */
package app.adapter

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.GlideRequests
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.bean.NoteEntity
import note.paging.NetworkState

class NoteListAdapter(
    private val acticity: AppCompatActivity,
    private val glide: GlideRequests,
    spanCount: Int,
    listType: Int,
    private val longClickCallBack: (NoteListAdapter) -> Unit,
    private val selectCallBlack: (NoteEntity, Int) -> Unit,
    private val retryCallback : () -> Unit
) : PagedListAdapter<NoteEntity, RecyclerView.ViewHolder>(diffCallback) {
    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<NoteEntity>() {
            // Rows are matched by noteId and count as unchanged while modifyTime is equal. Any
            // changed row gets the same marker payload, so onBindViewHolder takes its partial
            // path.
            override fun areItemsTheSame(oldItem: NoteEntity, newItem: NoteEntity): Boolean =
                oldItem.noteId == newItem.noteId

            override fun areContentsTheSame(oldItem: NoteEntity, newItem: NoteEntity): Boolean =
                oldItem.modifyTime == newItem.modifyTime

            override fun getChangePayload(oldItem: NoteEntity, newItem: NoteEntity): Any? =
                changePayloadMarker
        }

        private val changePayloadMarker = Any()
    }
    private var refreshing = false
    private var keyword: String? = null
    private var showSelection = false
    private var selectAll = false
    private var networkState: NetworkState? = null
    /**
     * Handed to each note holder on bind. setSpanCount, setKeyword and setSelectAll issue no
     * notify, so new values reach rows only when they are next bound.
     */
    private var spanCount: Int = spanCount
    private val listType: Int


    init {
        this.listType = listType
    }
    fun setRefreshing(value: Boolean) {
        refreshing = value
    }

    fun setKeyword(key: String?) {
        this.keyword = key
    }

    fun setShowSelection(value: Boolean) {
        showSelection = value
    }

    fun setSelectAll(selectAll: Boolean) {
        this.selectAll = selectAll
    }

    fun setSpanCount(value: Int) {
        this.spanCount = value
    }

    fun getSpanCount(): Int {
        return this.spanCount
    }

    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState
        // Whether the extra row existed before and after the change decides between insert, remove
        // or change notifications.
        val hadTrailingElement = hasNetworkState()
        this.networkState = newNetworkState
        val hasTrailingElement = hasNetworkState()
        if (hadTrailingElement != hasTrailingElement) {
            // super.getItemCount() counts notes only, so it is the index just past the last note,
            // where the network row sits. For example, with 20 notes the row is inserted or
            // removed at position 20.
            val itemCount = super.getItemCount()
            if (hadTrailingElement) {
                notifyItemRemoved(itemCount)
            } else {
                notifyItemInserted(itemCount)
            }
        } else if (hasTrailingElement && previousState != newNetworkState) {
            // This itemCount is the overridden count that includes the network row, so itemCount -
            // 1 is that row's position. The row is redrawn only when the state object differs.
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * True for any non-null state other than NetworkState.running(). A running or null state shows
     * no extra row.
     */
    private fun hasNetworkState(): Boolean {
        return networkState?.takeIf {
            it != NetworkState.running()
        } != null
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + (if (hasNetworkState()) 1 else 0)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The last position is checked first because no note stands behind it in the paged
            // list.
            hasNetworkState() && position == itemCount - 1 -> R.layout.network_state_item
            (getItem(position) as NoteEntity).noteName == null -> R.layout.note_list_date_item
            else -> if (this.listType == 0) R.layout.note_list_item else R.layout.note_list_item_list_type
        }
    }

    /**
     * 当RecyclerView使用GridLayoutManager时，调整布局单元占格
     */
    fun setLayoutManagerSpanSizeLookup(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        val currentLayoutManager = recyclerView.layoutManager

        if (currentLayoutManager is GridLayoutManager) {
            with(currentLayoutManager) {
                // 保存原有的 SpanSizeLookup
                val delegateSpanSizeLookup = spanSizeLookup

                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Network and date rows take every span so each sits on a line of its own.
                        // Note cards keep the size the previous lookup gave, or 1 if there was
                        // none.
                        if (adapter.getItemViewType(position) == R.layout.network_state_item) {
                            return currentLayoutManager.spanCount
                        }
                        val noteEntity = this@NoteListAdapter.getItem(position) as NoteEntity
                        return if (noteEntity.noteName == null) {
                            currentLayoutManager.spanCount
                        } else
                            delegateSpanSizeLookup?.getSpanSize(position) ?: 1
                    }
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        setLayoutManagerSpanSizeLookup(recyclerView, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.note_list_item, R.layout.note_list_item_list_type -> {
                holder as NoteViewHolder
                holder.bind(selectAll, this.acticity, getItem(position), keyword, position,spanCount)
                holder.setSwipeListener(object : NoteViewHolder.NoteSwipeListener {

                })
            }
            R.layout.network_state_item -> (holder as NetworkStateViewHolder).bindState(
                networkState
            )
            R.layout.note_list_date_item -> (holder as NoteDateViewHolder).bindWithActivity(
                this.acticity, getItem(position)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind. A non-empty one comes from the diff marker and
        // refreshes only note and date holders, leaving the network row as it was.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val noteEntity = getItem(position)
            if (holder is NoteViewHolder) {
                holder.rebind(selectAll, noteEntity, position, this.spanCount)
            } else if (holder is NoteDateViewHolder) {
                holder.bindNote(noteEntity)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.note_list_item, R.layout.note_list_item_list_type -> {
                val itemStyle = listType
                // The long-click lambda hands this adapter to the caller's callback, while select
                // events pass straight through.
                NoteViewHolder.create(parent, glide, itemStyle, {
                    longClickCallBack.invoke(this@NoteListAdapter)
                }, selectCallBlack)
            }
            R.layout.network_state_item -> NetworkStateViewHolder.create(parent, retryCallback)
            R.layout.note_list_date_item -> NoteDateViewHolder.create(parent, glide)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }


}
