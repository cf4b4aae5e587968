/*
 * Footer row for a paged list that mirrors a NetworkState: a spinner while the load is RUNNING, a
 * retry button after FAILED, and the error text whenever a message is present. The retry callback
 * is fixed at construction and wired once in init, so bindState only toggles visibility and text.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.repository.Status
import note.paging.NetworkState

class NetworkStateViewHolder(view: View,
                             private val retryCallback: () -> Unit
                             ) : RecyclerView.ViewHolder(view) {

    companion object{
        fun create(parent: ViewGroup, retryCallback: () -> Unit): NetworkStateViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.network_state_item, parent, false)
            return NetworkStateViewHolder(view, retryCallback)
        }

        /**
         * Hidden views use GONE rather than INVISIBLE, so they take no space in the row.
         */
        fun toVisibility(visible: Boolean): Int {
            return if (visible) View.VISIBLE else View.GONE
        }
    }

    private val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
    private val retryButton = view.findViewById<Button>(R.id.retry_button)
    private val errorText = view.findViewById<TextView>(R.id.error_msg)


    init {
        retryButton.setOnClickListener {
            onRetryClick(it)
        }

    }

    private fun onRetryClick(view: View) {
        retryCallback()
    }

    /**
     * A null state hides all three views, since each null-safe comparison is false and msg is
     * null; a RUNNING state that carries a message shows both the spinner and the text.
     */
    fun bindState(state: NetworkState?){
        progressBar.visibility = toVisibility(state?.status == Status.RUNNING)
        retryButton.visibility = toVisibility(state?.status == Status.FAILED)
        errorText.visibility = toVisibility(state?.msg != null)
        errorText.text = state?.msg
    }
}
