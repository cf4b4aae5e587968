package com.zendeza.zytnote.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.util.AppUtils
import com.zendeza.zytnote.R

/**
 * Custom view that shows multiple eraser items, it only contains a row triple items, and only one
 * item can be selected.
 * [select] Select eraser at index, if index is illegal, nothing will happen.
 * [onEraserPicked] Set a listener to handle select event.
 */
class EraserPicker(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), View.OnClickListener {
    companion object {
        private val itemSpacing = AppUtils.dp2px(35f).toInt()
    }

    private val radii = ArrayList<Float>()

    private var pickListener: ((Float) -> Unit)? = null

    /**
     * Defaults to the middle item.
     */
    private var selectedIndex = 1

    var onEraserPicked: ((Float) -> Unit)?
        get() = pickListener
        set(v) {
            pickListener = v
        }

    /**
     * Get radius of current selected eraser.
     * @return The radius of current selected eraser, or 0 if index invalid.
     */
    val selectEraserRadius: Float
        get() {
            return if (selectedIndex >= 0 && selectedIndex < radii.size) {
                // Items are sized by diameter, so the reported radius is half: the default middle
                // item of 24 gives 12.
                radii[selectedIndex] / 2
            } else {
                0f
            }
        }

    private fun addItem(radius: Float) {
        val item = LayoutInflater.from(context).inflate(R.layout.eraser_item_layout, this, false)
        val size = AppUtils.dp2px(radius).toInt()
        val param = LayoutParams(size, size)
        // Only gaps between items get spacing, so the first item sits flush left.
        if (childCount != 0) {
            param.leftMargin = itemSpacing
        }
        // The tag holds the child's position when added and is read back in onClick, so items may
        // only be appended, never inserted or removed.
        item.setTag(R.layout.eraser_item_layout, childCount)
        item.setOnClickListener(this)
        addView(item, param)
    }

    private fun clearSelection() {
        val count = childCount
        for (i in 0 until count) {
            val item = getChildAt(i)
            item.background = null
            item.isSelected = false
        }
    }

    fun select(index: Int) {
        if (index >= 0 && index < childCount) {
            selectedIndex = index
            val item = getChildAt(index)
            // The previous highlight is cleared before the new one is set, keeping exactly one
            // item selected.
            clearSelection()
            item.setBackgroundResource(R.drawable.eraser_item_selected_border)
            item.isSelected = true
            pickListener?.invoke(selectEraserRadius)
        }
    }

    init {
        setOrientation(HORIZONTAL)
        gravity = Gravity.CENTER
        radii.add(12f)
        radii.add(24f)
        radii.add(36f)
        radii.forEach { item ->
            addItem(item)
        }
        // Runs before any listener can be set, so this first selection notifies nobody.
        select(selectedIndex)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            val index = v.getTag(R.layout.eraser_item_layout)
            select(index as Int)
        }
    }

}
