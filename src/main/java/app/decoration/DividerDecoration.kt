/*
 * Reserves dividerHeight pixels below every child, the last one included, then paints the divider
 * into that gap; since it draws in onDraw, it lies behind the children.
 */
package app.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider drawable under each item of a list or grid, and makes room for it.
 */
class DividerDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    /**
     * At least 1, so a drawable with no intrinsic height (-1, as for a ColorDrawable) still gets a
     * one-pixel line.
     */
    private val dividerHeight: Int
        get() = maxOf(divider.intrinsicHeight, 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, dividerHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Starting below the bottom margin puts the divider in the inset reserved by
            // getItemOffsets; it spans the child's width, not the list's.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(child.left, top, child.right, top + dividerHeight)
            divider.draw(c)
        }
    }
}
