/*
 * Lets the user switch between two sort orders, given the current one as sortType. bindViews marks
 * the current choice by swapping two icons. A tap on the other row reports the new order through
 * callback and dismisses the popup, while a tap on the row already chosen does nothing.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.zendeza.zytnote.R

/**
 * 排序选择弹窗
 */
class SortTypePopup(
    context: Context,
    private val sortType: Int,
    private val callback: (Int) -> Unit
) : BasePopup(context), View.OnClickListener {

    init {
        bindListeners()
        bindViews()
    }

    /**
     * A sortType of 1 gives the page row the checkbox icon and 2 gives it to the time row; any
     * other value leaves both icons as the layout sets them.
     */
    private fun bindViews() {
        when (sortType) {
            1 -> {
                mContentView.findViewById<ImageView>(R.id.iv_edit_page)
                    .setImageResource(R.drawable.ic_user_login_checkbox_normal)
                mContentView.findViewById<ImageView>(R.id.iv_edit_time)
                    .setImageResource(R.drawable.ic_smart_pen_selected_not)
            }

            2 -> {
                mContentView.findViewById<ImageView>(R.id.iv_edit_page)
                    .setImageResource(R.drawable.ic_smart_pen_selected_not)
                mContentView.findViewById<ImageView>(R.id.iv_edit_time)
                    .setImageResource(R.drawable.ic_user_login_checkbox_normal)
            }

            else -> {
                //do nothing
            }
        }
    }

    private fun bindListeners() {
        // Turns on the base popup's outside-touch flag for this popup.
        mOutsideTouchable = true
        mContentView.findViewById<FrameLayout>(R.id.layout_edit_time).setOnClickListener(this)
        mContentView.findViewById<FrameLayout>(R.id.layout_edit_page).setOnClickListener(this)
        mContentView.findViewById<AppCompatImageView>(R.id.ivDialogClose)
            .setOnClickListener(this)
    }

    override fun createView(): View {
        return View.inflate(mContext, R.layout.pop_select_sort_type, null)
    }

    override fun getPopupWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT
    override fun getHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_edit_time -> {
                // The time row reports 0 only when the current type is 2, and the page row reports
                // 1 only when it is 1, so the value passed is not the sortType that enables the
                // tap. Any other sortType makes both rows ignore taps.
                if (sortType == 2) {
                    callback(0)
                    dismiss()
                }

            }

            R.id.layout_edit_page -> {
                if (sortType == 1) {
                    callback(1)
                    dismiss()
                }
            }

            R.id.ivDialogClose -> {
                dismiss()
            }

            else -> {}
        }
    }
}
