/*
 * Draws a page's pen dots into a new bitmap. Each dot is mapped through the given matrix and
 * passed to one PenTool with a Paint shared across calls. The Paint's stroke style is set once,
 * while its width and color are overwritten for every dot.
 */
package app.account

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import com.zendeza.lib.pen.constants.PaletteColor
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.model.PageBean
import entity.PenColor
import color.ColorResolver
import app.eraser.DotTransform
import app.eraser.PenTool

object PageBitmapRenderer {

    private val strokePaint: Paint = Paint()

    init {
        strokePaint.isAntiAlias = true
        val metrics = MyApplication.instance.resources.displayMetrics
        strokePaint.strokeWidth = metrics.density
        strokePaint.color = PaletteColor.COLOR_0.toColor()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.strokeMiter = 0.3f
    }

    fun renderPage(
        pageBean: PageBean,
        width: Int,
        height: Int,
        dotTransformMatrix: Matrix,
        drawColor: PenColor
    ): Bitmap {
        // The bitmap starts fully transparent, so only the drawn strokes are visible.
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bmp)

        val tool = PenTool()
        pageBean.dotList.forEach { dot: DotUnit ->
            val dot2 = DotTransform.transform(dot, dotTransformMatrix)
            strokePaint.strokeWidth = 1.4f
            strokePaint.color = ColorResolver.resolve(drawColor.color, drawColor.colorHex)

            val mValues = FloatArray(9)
            dotTransformMatrix.getValues(mValues)

            // The matrix values are copied out again for each dot, and only their X scale reaches
            // the tool, alongside the dot already mapped by the same matrix.
            tool.draw(canvas, dot2, strokePaint, mValues[Matrix.MSCALE_X])
        }

        return bmp
    }
}
