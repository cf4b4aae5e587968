/*
 * Shows a fixed-width list of labels read from the Room database and hands the tapped label to the
 * caller, then closes. The list is read once, in init, so labels added while the popup is open are
 * not shown.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.LabelAdapter
import app.util.DensityUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.LabelEntity

class LabelPopup(
    context: Context,
    private val itemClickCallback: (LabelEntity) -> Unit
) : BasePopup(context) {

    init {
        setupList()
    }

    private fun setupList() {
        val rvLabels: RecyclerView =
            findView(R.id.rv_labels) as RecyclerView
        // A null result becomes an empty list and null entries are dropped, so the adapter only
        // receives non-null LabelEntity items.
        val labels =
            RoomAiWriterDatabase.getInstance(mContext).labelDao().getLabels().orEmpty().filterNotNull()
        val labelsAdapter =
            LabelAdapter(
                mContext,
                labels
            ) {
                // The callback runs before dismiss, so the caller gets the choice while the popup
                // is still showing.
                itemClickCallback(it)
                dismiss()
            }
        rvLabels.layoutManager = LinearLayoutManager(mContext)
        rvLabels.adapter = labelsAdapter
    }

    override fun createView(): View {
        return View.inflate(mContext, R.layout.pop_select_labels, null)
    }

    override fun getPopupWidth(): Int = DensityUtils.dpToPx(mContext, 140f)
    override fun getHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT
}
