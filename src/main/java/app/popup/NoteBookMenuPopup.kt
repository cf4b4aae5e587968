package app.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.zendeza.zytnote.R

/**
 * A notebook's long-press menu: its name, the lock notice when the notebook is locked, then
 * rename (0), delete (1) and lock or unlock (3; 2 is the opening of a notebook). The chosen index
 * goes to onMenuItemSelected.
 */
open class NoteBookMenuPopup(context: Context, folderName: String?, isLocked: Boolean) : BasePopup(context) {

    init {
        addMenuRow(folderName, null)
        if (isLocked) addMenuRow(mContext.getString(R.string.book_lock_write_tip), null)
        addMenuRow(mContext.getString(R.string.rename)) { onMenuItemSelected(0) }
        addMenuRow(mContext.getString(R.string.delete_note_dialog_right_button_text)) { onMenuItemSelected(1) }
        addMenuRow(mContext.getString(if (isLocked) R.string.unlock_note_book else R.string.lock_note_book)) { onMenuItemSelected(3) }
    }

    open fun onMenuItemSelected(index: Int) {}

    override fun createView(): View = menuView()

    override fun getPopupWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
