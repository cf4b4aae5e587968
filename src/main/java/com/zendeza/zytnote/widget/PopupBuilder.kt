/*
 * Wraps PopupWindow creation behind a nested Builder. The Builder writes size and content view
 * straight into a private PopupBuilder, and Builder.build creates the window once. build places
 * the content inside a rounded card, applies the stored options, and records the measured size
 * when no fixed size was given. show then anchors the window below a view, using that recorded
 * width for centering. show and dismiss do nothing until build has created the window.
 */
package com.zendeza.zytnote.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.cardview.widget.CardView
import app.util.AppUtils

class PopupBuilder private constructor(private val context: Context) {

    private var popupWindow: PopupWindow? = null

    private var width: Int = 0
    private var height: Int = 0

    private var ignoreCheekPress: Boolean = false
    private var backgroundColor: Int = 0

    private var layoutRes = -1
    private var contentView: View? = null

    private var focusable: Boolean = false

    private var outsideTouchable: Boolean = false
    private var touchable = true
    private var touchListener: View.OnTouchListener? = null

    private var clippingEnabled: Boolean = false
    private var animationStyle: Int = 0

    private var dismissListener: PopupWindow.OnDismissListener? = null

    private var inputMethodMode: Int = 0
    private var softInputMode: Int = 0

    /**
     * -1 marks animationStyle, backgroundColor, inputMethodMode and softInputMode as unset, so
     * build and applyOptions skip them. For backgroundColor this means -1, which is opaque white,
     * is never applied.
     */
    init {
        animationStyle = -1
        backgroundColor = -1
        clippingEnabled = true
        inputMethodMode = -1
        softInputMode = -1
    }

    /**
     * Listeners are attached only when non-null, while clipping and touchability are always
     * written.
     */
    private fun applyOptions(popupWindow: PopupWindow) {
        popupWindow.isClippingEnabled = clippingEnabled

        if (ignoreCheekPress) {
            popupWindow.setIgnoreCheekPress()
        }

        if (inputMethodMode != -1) {
            popupWindow.inputMethodMode = inputMethodMode
        }

        if (softInputMode != -1) {
            popupWindow.softInputMode = softInputMode
        }

        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener)
        }

        if (touchListener != null) {
            popupWindow.setTouchInterceptor(touchListener)
        }

        popupWindow.isTouchable = touchable
    }

    private fun build(): PopupWindow {
        // With no view supplied, the layout at layoutRes is inflated without a parent.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutRes, null)
        }

        // A view still attached elsewhere must be detached first, because adding a child that
        // already has a parent throws IllegalStateException.
        if (contentView != null && contentView!!.parent != null) {
            (contentView!!.parent as ViewGroup).removeView(contentView)
        }

        // The content sits in a CardView with a 2dp radius and no elevation. The card is inset 2dp
        // top and bottom inside a FrameLayout, which becomes the window's root.
        val content = FrameLayout(context)
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        val margin = AppUtils.dp2px(2f).toInt()
        lp.setMargins(0, margin, 0, margin)
        val cardView = CardView(context)
        cardView.cardElevation = AppUtils.dp2px(0f)
        cardView.radius = AppUtils.dp2px(2f)

        content.addView(cardView, lp)
        cardView.addView(contentView)
        if (backgroundColor != -1) {
            cardView.setBackgroundColor(backgroundColor)
        }

        // 0 means no size was given, so WRAP_CONTENT is used.
        if (width == 0) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (height == 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        popupWindow = PopupWindow(content, width, height)
        if (animationStyle != -1) {
            popupWindow!!.animationStyle = animationStyle
        }

        applyOptions(popupWindow!!)


        popupWindow!!.isFocusable = focusable
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow!!.isOutsideTouchable = outsideTouchable

        // Any non-positive dimension, meaning WRAP_CONTENT or MATCH_PARENT, is replaced in the
        // field by the measured content size. The window keeps the size it was created with; the
        // measured width is what show uses for centering.
        if (width <= 0 || height <= 0) {

            popupWindow!!.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            if (width <= 0) {
                width = popupWindow!!.contentView.measuredWidth
            }
            if (height <= 0) {
                height = popupWindow!!.contentView.measuredHeight
            }
        }

        popupWindow!!.update()
        return popupWindow as PopupWindow
    }

    fun dismiss() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
    }

    fun show(anchor: View, isCenter: Boolean, yOff: Int): PopupBuilder {

        var offX = 0
        if (popupWindow != null) {
            // Centering shifts the popup by half the difference in widths. A 300px anchor and a
            // 200px popup give offX = 150 - 100 = 50; without centering the popup aligns with the
            // anchor's left edge.
            if (isCenter) {
                offX = anchor.width / 2 - width / 2
            }
            popupWindow!!.showAsDropDown(anchor, offX, yOff)
        }
        return this
    }

    class Builder(context: Context) {

        private val p: PopupBuilder = PopupBuilder(context)

        fun setSize(width: Int, height: Int): Builder {
            p.width = width
            p.height = height
            return this
        }

        /**
         * Resets layoutRes so build uses this view instead of inflating one.
         */
        fun setContentView(view: View): Builder {
            p.contentView = view
            p.layoutRes = -1
            return this
        }



        /**
         * The PopupWindow is created here; show and dismiss act on that instance afterwards.
         */
        fun build(): PopupBuilder {
            p.build()
            return p
        }

    }

}
