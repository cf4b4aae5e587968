/*
 * Shows a fixed list of LabelEntity items in a RecyclerView, one row per label with its content
 * text, and reports a tapped label through the constructor's callback. The adapter hands that
 * callback to each holder when it is created, so every row shares one function and only the bound
 * entity changes. The list is used exactly as passed in, and the adapter has no method to replace
 * it or notify changes.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.bean.LabelEntity

class LabelAdapter(
        private val context: Context,
        private val labels: List<LabelEntity>,
        private val clickListener: (LabelEntity) -> Unit
) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

    class LabelViewHolder(
            itemView: View,
            private val onLabelClickListener: (LabelEntity) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        companion object{
            fun create(parent: ViewGroup,clickListener: (LabelEntity) -> Unit):LabelViewHolder{
                // Inflates with attachToRoot false because RecyclerView attaches the row itself.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pop_labels, parent, false)
                return LabelViewHolder(view,clickListener)
            }
        }

        private val iconView = itemView.findViewById<AppCompatImageView>(R.id.iv_icon)
        private val labelText = itemView.findViewById<AppCompatTextView>(R.id.tv_label)

        /**
         * Runs on every rebind and replaces the click listener each time, so a recycled row
         * reports the entity it shows now, not the one it showed before.
         */
        fun bind(context: Context, labelEntity: LabelEntity) {
            labelText.text = labelEntity.content
            itemView.setOnClickListener {
                onItemClick(labelEntity, it)
            }
        }

        private fun onItemClick(labelEntity: LabelEntity, view: View) {
            onLabelClickListener.invoke(labelEntity)
        }
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        holder.bind(context, labels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        return LabelViewHolder.create(parent, clickListener)
    }

    override fun getItemCount(): Int = labels.size
}
