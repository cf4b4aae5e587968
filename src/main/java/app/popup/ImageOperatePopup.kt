/*
 * Full-screen popup that offers either picking a picture or logging out, chosen by operateType. It
 * reports the tapped action to operateCallback together with the popup itself.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.zendeza.zytnote.R

class ImageOperatePopup(
    private val context: Context,
    private val operateType: Int,
    private val operateCallback: (ImageOperatePopup, Int) -> Unit
) :
    BasePopup(context), View.OnClickListener {

    init {
        bindClicks()
        updateVisibility()
    }

    private fun updateVisibility() {
        // Type 0 shows only the album and camera row; any other value shows only the logout entry.
        if (operateType == 0) {
            contentView.findViewById<LinearLayout>(R.id.layout_select_pic).visibility = View.VISIBLE
            contentView.findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.GONE
        } else {
            contentView.findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.layout_select_pic).visibility = View.GONE
        }
    }

    private fun bindClicks() {
        contentView.findViewById<AppCompatTextView>(R.id.tv_photo_album).setOnClickListener(this)
        contentView.findViewById<AppCompatTextView>(R.id.tv_take_photo).setOnClickListener(this)
        contentView.findViewById<AppCompatTextView>(R.id.tv_logout).setOnClickListener(this)
        contentView.findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener(this)
        // measure(0, 0) uses UNSPECIFIED specs, giving the content its natural measured size
        // before the popup is shown.
        contentView.measure(0, 0)
    }

    override fun createView(): View {
        return View.inflate(mContext, R.layout.pop_bottom_horizontal, null)
    }

    override fun getPopupWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onClick(widget: View?) {
        when(widget?.id){
            R.id.tv_cancel -> {
                dismiss()
            }
            // Codes are 1 logout, 2 album and 3 take photo. These taps do not dismiss, so the
            // caller closes the popup through the reference passed to it; only cancel dismisses
            // here.
            R.id.tv_logout -> operateCallback.invoke(this,1)
            R.id.tv_photo_album -> operateCallback.invoke(this,2)
            R.id.tv_take_photo -> operateCallback.invoke(this,3)
        }
    }
}
