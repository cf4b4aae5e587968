package app.util

import android.view.View

/**
 * 防重复点击：点击后800ms内视图不可再次点击
 */
fun View.setSingleClickListener(onSingleClickListener: ClickableHost) {
    setOnClickListener { _ ->
        handleClick(this, onSingleClickListener)
    }
}

private fun handleClick(view: View, onSingleClickListener: ClickableHost) {
    // Disabled before the callback runs, so taps during it or within the next 800ms are ignored.
    view.isClickable = false
    onSingleClickListener.onClick(view)
    view.postDelayed({ resetClickable(view) }, 800L)
}

private fun resetClickable(view: View) {
    view.isClickable = true
}

/**
 * The same listener for callers that name the view as an argument.
 */
object SingleClickUtils {
    fun setSingleClickListener(view: View, host: ClickableHost) = view.setSingleClickListener(host)
}
