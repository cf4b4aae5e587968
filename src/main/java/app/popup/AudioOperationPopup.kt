/*
 * Popup as wide as the screen that offers rename and delete for an audio item. Tapping either
 * option reports a code to itemClickCallback and dismisses the popup. Tapping the spacer area only
 * dismisses it.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.util.DensityUtils
import com.zendeza.zytnote.R

class AudioOperationPopup(context: Context, private val itemClickCallback: (Int) -> Unit) :
    BasePopup(context) {

    init {
        bindClicks()
    }

    private fun bindClicks() {
        findView(R.id.space_view).setOnClickListener { dismiss() }
        // Codes passed to the callback: 0 for rename, 1 for delete.
        findView(R.id.ll_rename).setOnClickListener {
            itemClickCallback.invoke(0)
            dismiss()
        }
        findView(R.id.ll_delete).setOnClickListener {
            itemClickCallback.invoke(1)
            dismiss()
        }
    }

    override fun createView(): View {
        return View.inflate(mContext, R.layout.audio_operation_pop, null)
    }

    override fun getPopupWidth(): Int {
        return DensityUtils.getScreenWidth(mContext)
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
