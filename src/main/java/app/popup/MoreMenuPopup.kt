package app.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.zendeza.zytnote.R

/**
 * The edit-photo screen's "more" menu. The listener gets 0 for text recognition, 1 for crop and
 * 3 for delete; the popup dismisses after each.
 */
class MoreMenuPopup(context: Context) : BasePopup(context) {

    private var itemClickListener: ((Int) -> Unit)? = null

    init {
        for ((index, text) in listOf(0 to R.string.scan_take_photo_word_recognize, 1 to R.string.crop,
                3 to R.string.delete_note_dialog_right_button_text)) {
            addMenuRow(mContext.getString(text)) { itemClickListener?.invoke(index) }
        }
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }

    override fun createView(): View = menuView()

    override fun getPopupWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
