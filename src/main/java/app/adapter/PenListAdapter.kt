/*
 * Lists the user's pens and draws each row's bind button and delete icon from two inputs: the
 * pen's status string, and whether its MAC matches the pen PenManager reports as current. The
 * adapter-level showStatus flag switches every row between a bind/unbind mode and a management
 * mode with delete icons. Changing the flag redraws all rows. Clicks go back to one callback as
 * the pen plus an action code: the pen's own status for the bind button, or "-1" for delete.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pen.PenManager
import com.zendeza.lib.pen.model.PenInfo
import com.zendeza.zytnote.R
import com.zendeza.zytnote.model.jbean.PenListBean

/**
 * 笔列表
 */
class PenListAdapter(
    context: Context,
    dataList: List<PenListBean.Pen>,
    private val clickListener: (PenListBean.Pen, String) -> Unit
) : RecyclerView.Adapter<PenListAdapter.PenViewHolder>() {
    private var pens: List<PenListBean.Pen>? = dataList

    /**
     * 显示状态
     */
    private var showStatus = false

    override fun onBindViewHolder(viewHolder: PenViewHolder, position: Int) {
        viewHolder.bind(pens!![position],showStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PenViewHolder {
        return PenViewHolder.create(parent, clickListener)
    }

    fun setShowStatus(value: Boolean) {
        showStatus = value
        // All rows are redrawn because every holder reads showStatus during bind.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return pens!!.size
    }

    class PenViewHolder(itemView: View, private val clickListener: (PenListBean.Pen, String) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        private val deleteIcon: ImageView = itemView.findViewById(R.id.ic_delete)
        private val addressView: TextView = itemView.findViewById(R.id.tv_address)
        private val nameView: TextView = itemView.findViewById(R.id.tv_device_name)
        private val bindButton: TextView = itemView.findViewById(R.id.tv_bind)

        /**
         * Read at each bind, so a recycled holder compares against the pen connected now.
         */
        private val penInfo: PenInfo? get() = PenManager.getInstance().getPenInfo()

        /**
         * 绑定数据
         * @param showStatus 是否显示笔的状态
         */
        fun bind(penEntity: PenListBean.Pen, showStatus: Boolean) {
            nameView.text = penEntity.macName
            addressView.text = "MAC：" + penEntity.macCode

            // A row counts as connected only when a current pen exists and its macAddress equals
            // this pen's macCode.
            val connect = penInfo != null && penInfo!!.macAddress == penEntity.macCode
            if (!showStatus) {
                // 只显示绑定状态
                deleteIcon.visibility = View.GONE
                // The button starts disabled in this mode and only showConnected turns it back on,
                // so the bind button reacts to taps only for the connected pen.
                bindButton.isEnabled = false
                nameView.setTextColor(
                    itemView.context.resources.getColor(
                        if (connect) R.color.colorD60024
                        else R.color.color323232
                    )
                )
                addressView.setTextColor(
                    itemView.context.resources.getColor(
                        if (connect) R.color.colorD60024
                        else R.color.color323232
                    )
                )
                // For example, a pen with status "0" that is not connected shows the unbound style
                // and stays disabled. The same pen, when connected, shows the bind label and can
                // be tapped.
                if (penEntity.status == "0") {
                    // 绑定
                    if (!connect)
                        showUnbound()
                    else
                        showConnected(R.string.bind)
                } else {
                    // 解绑
                    if (!connect)
                        showBound()
                    else
                        showConnected(R.string.unbind)
                }

            } else {
                // In management mode the bind button is never enabled, so only the delete icon can
                // produce a click.
                bindButton.isEnabled = false

                if (connect) {
                    // INVISIBLE keeps the icon's space in the layout, but the icon cannot be
                    // tapped, so the connected pen offers no delete.
                    deleteIcon.visibility = View.INVISIBLE
                    bindButton.background = null
                    nameView.setTextColor(itemView.context.resources.getColor(R.color.color323232))
                    addressView.setTextColor(itemView.context.resources.getColor(R.color.color323232))
                    bindButton.setTextColor(itemView.context.resources.getColor(R.color.color323232))
                    bindButton.text = itemView.context.resources.getText(R.string.using)
                } else {
                    // 显示状态删除图标
                    deleteIcon.visibility = View.VISIBLE
                    if (penEntity.status == "0") {
                        // 绑定
                        showUnbound()
                    } else {
                        // 解绑
                        showBound()
                    }
                }
            }
            // Listeners are set on every bind so a recycled holder reports the pen it currently
            // shows.
            deleteIcon.setOnClickListener { onDeleteClick(penEntity, it) }
            bindButton.setOnClickListener { onBindClick(penEntity, it) }
        }

        /**
         * This is the only helper that enables the button. showUnbound and showBound leave it as
         * bind set it.
         */
        private fun showConnected(textId: Int) {
            bindButton.text = itemView.context.resources.getText(textId)
            bindButton.setTextColor(itemView.context.resources.getColor(R.color.color333333))
            bindButton.background = itemView.context.resources.getDrawable(R.drawable.shape_pen_bind_connected)
            bindButton.isEnabled = true
        }

        private fun showUnbound() {
            bindButton.text = itemView.context.resources.getText(R.string.unbinded)
            bindButton.setTextColor(itemView.context.resources.getColor(R.color.white))
            bindButton.background = itemView.context.resources.getDrawable(R.drawable.shape_pen_unbind)
        }

        private fun showBound() {
            bindButton.text = itemView.context.resources.getText(R.string.binded)
            bindButton.setTextColor(itemView.context.resources.getColor(R.color.color333333))
            bindButton.background = itemView.context.resources.getDrawable(R.drawable.shape_pen_bind)
        }

        private fun onDeleteClick(penEntity: PenListBean.Pen, view: View) {
            // The fixed "-1" code lets the callback tell a delete apart from a bind action, which
            // passes the pen's status instead.
            clickListener.invoke(penEntity, "-1")
        }

        private fun onBindClick(penEntity: PenListBean.Pen, view: View) {
            clickListener.invoke(penEntity, penEntity.status)
        }

        companion object Factory {
            fun create(
                parent: ViewGroup,
                clickListener: (PenListBean.Pen, String) -> Unit
            ): PenViewHolder {
                val inflater = LayoutInflater.from(parent.context)

                val view = inflater.inflate(R.layout.item_my_device, parent, false)

                return PenViewHolder(view, clickListener)
            }
        }

    }


}
