/*
 * Sizes this TextureView to a chosen width-to-height ratio. setAspectRatio stores the ratio and
 * asks for layout. onMeasure then shrinks one side of the parent's offered size to keep that
 * ratio, and reapplies the stored transform matrix.
 */
package com.zendeza.zytnote.camera2

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.TextureView

class AutoFitTextureView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextureView(context, attrs, defStyleAttr) {

    private var ratioWidth = 0
    private var ratioHeight = 0
    private var transformMatrix: Matrix? = null
    fun setAspectRatio(width: Int, height: Int) {
        require(!(width < 0 || height < 0)) { "Size cannot be negative." }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // A zero in either part of the ratio means no ratio, so the offered size is used
        // unchanged; this also keeps the divisions below from dividing by zero.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else {
            setTransform(transformMatrix)
            // Example: offered 1080x1920 with ratio 3:4 gives 1920*3/4=1440, and 1080<1440, so the
            // height becomes 4*1080/3=1440.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, ratioHeight * width / ratioWidth)
            } else {
                setMeasuredDimension(ratioWidth * height / ratioHeight, height)
            }
        }
    }

    // Remembers the first matrix so it can be reapplied on later measures
    override fun setTransform(matrix: Matrix?) {
        // A null first call stores nothing, so the first non-null matrix is the one kept; later
        // calls still apply their own matrix.
        if (transformMatrix == null) {
            transformMatrix = matrix;
        }
        super.setTransform(matrix)
    }
}
