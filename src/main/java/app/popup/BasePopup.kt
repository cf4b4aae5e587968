package app.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Base of the app's popups: the content comes from createView(), the size from getPopupWidth()
 * and getHeight(). A popup takes focus, so Back dismisses it; taps outside dismiss it once it is
 * outside-touchable.
 */
abstract class BasePopup(context: Context) : PopupWindow(context) {

    protected val mContext: Context = context

    val mContentView: View

    /** Same as PopupWindow's outside-touchable flag. */
    var mOutsideTouchable: Boolean
        get() = isOutsideTouchable
        set(value) {
            isOutsideTouchable = value
        }

    /** A floating popup casts a shadow over the screen below it. */
    var isFloating = false
        set(value) {
            field = value
            elevation = if (value) 8 * mContext.resources.displayMetrics.density else 0f
        }

    init {
        mContentView = createView()
        contentView = mContentView
        width = getPopupWidth()
        height = getHeight()
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    protected abstract fun createView(): View

    protected abstract fun getPopupWidth(): Int

    abstract override fun getHeight(): Int

    fun findView(id: Int): View = mContentView.findViewById(id)

    /** A white vertical list, the content of the menu popups. */
    protected fun menuView(): View = LinearLayout(mContext).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
    }

    /** Adds a row to a menuView(); a tap on a clickable row runs onPick, then dismisses. */
    protected fun addMenuRow(text: CharSequence?, onPick: (() -> Unit)?) {
        val pad = (16 * mContext.resources.displayMetrics.density).toInt()
        (mContentView as LinearLayout).addView(TextView(mContext).apply {
            this.text = text
            textSize = 16f
            setTextColor(if (onPick != null) Color.BLACK else Color.GRAY)
            setPadding(pad, pad, pad, pad)
            onPick?.let { setOnClickListener { it(); dismiss() } }
        })
    }
}
