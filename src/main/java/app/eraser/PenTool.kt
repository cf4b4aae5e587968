package app.eraser

import android.graphics.Canvas
import android.graphics.Paint
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.model.DotUnit

/**
 * Draws pen dots as they arrive: a pen-down dot starts a line, each later dot of the stroke carries
 * it on, and the pen-up dot ends it. The line is the paint's width times the scale.
 */
class PenTool {
    private var lastX = 0f
    private var lastY = 0f
    private var inStroke = false

    /** Forgets an unfinished stroke. */
    fun clear() {
        inStroke = false
    }

    fun handleDot(canvas: Canvas, dot: DotUnit, paint: Paint, scale: Float) = draw(canvas, dot, paint, scale)

    fun draw(canvas: Canvas, dot: DotUnit, paint: Paint, scale: Float) {
        val linePaint = Paint(paint).apply { strokeWidth = paint.strokeWidth * scale }
        if (inStroke && dot.type != Dot.DotType.PEN_DOWN) {
            canvas.drawLine(lastX, lastY, dot.x, dot.y, linePaint)
        } else {
            canvas.drawPoint(dot.x, dot.y, linePaint)
        }
        inStroke = dot.type != Dot.DotType.PEN_UP
        lastX = dot.x
        lastY = dot.y
    }
}
