/*
 * Draws translucent marking strokes on a separate mark layer, then commits or clears that layer.
 * onTouchEvent turns MotionEvents into DotUnits tagged actionType 3, with the mark paint's width
 * as force. It sends the cache copies mapped through the syntax canvas matrix and then the
 * document matrix, and passes onDot a copy mapped through the syntax canvas matrix only. onDot
 * extends one shared Path with midpoint curves, reporting copies while the stroke is live; on pen
 * up it saves the stroke, wipes the mark canvas and resets its state.
 */
package app.eraser

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.PenStrokeCache
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import draw.StrokePath
import util.Clock
import color.ColorResolver

class MarkEraserTool {

    /**
     * Previous dot position; a prevX of 0 means no stroke is open, and reset() restores that
     * state.
     */
    private var prevX = 0f
    private var prevY = 0f
    private var anchorX = 0f
    private var anchorY = 0f

    private var pointX = -1f
    private var pointY = -1f

    /**
     * Midpoint of the last curve segment, updated on each continuing dot and set back to -1 by
     * reset().
     */
    private var midX = -1F
    private var midY = -1F

    private val path = Path()

    /**
     * Its CLEAR mode makes drawPaint wipe a whole canvas to transparent.
     */
    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private var pageId: Int = 0
    private var bookId: Int = 0

    private fun transformDot(
        dot: DotUnit,
        matrix: Matrix
    ): DotUnit {
        return DotTransform.transform(dot, matrix)
    }

    /**
     * Applies matrix1, then matrix2; the touch path passes the syntax canvas matrix first and the
     * document matrix second.
     */
    private fun transformDotTwice(
        dot: DotUnit,
        matrix2: Matrix,
        matrix1: Matrix
    ): DotUnit {
        val dot2 = DotTransform.transform(dot, matrix1)
        return DotTransform.transform(dot2, matrix2)
    }

    fun onDot(
        bitmapCanvas: Canvas,
        dot: DotUnit,
        paint: Paint,
        markBitmap: Bitmap,
        markCanvas: Canvas,
        onCurrentPath: (StrokePath) -> Unit,
        onSaveSyntaxStrokePath: (StrokePath) -> Unit
    ) {
        val x = dot.x
        val y = dot.y
        when (dot.type) {
            Dot.DotType.PEN_DOWN -> {
                path.reset()
                path.moveTo(x, y)
            }
            else -> {
                // A zero previous point means no stroke has been started yet
                if (prevX != 0F) {
                    // The previous dot is the control point and the midpoint is the end: previous
                    // (10, 10) and current (20, 30) give quadTo(10, 10, 15, 20), and mid becomes
                    // (15, 20).
                    path.quadTo(prevX, prevY, (x + prevX) / 2, (y + prevY) / 2)
                    midX = (x + prevX) / 2
                    midY = (y + prevY) / 2
                } else {
                    path.reset()
                    path.moveTo(x, y)
                }
            }
        }
        prevX = x
        prevY = y
        when (dot.type) {
            Dot.DotType.PEN_UP -> {
                // The copy is saved before the mark layer is wiped and the state reset, so the
                // saved stroke keeps the full path.
                onSaveSyntaxStrokePath(StrokePath(Path(path), Paint(paint)))
                markCanvas.drawPaint(clearPaint)
                // Resetting sets prevX to 0, so a move dot that arrives without a new down starts
                // a fresh path instead of joining the old one.
                reset()
            }
            else -> {
                onCurrentPath(StrokePath(Path(path), Paint(paint)))
            }
        }
    }

    fun drawStroke(
        canvas: Canvas,
        stroke: PenStroke,
        baseMatrix: Matrix?,
        clipPaint: Paint
    ) {
        // Copied so the caller's clip paint keeps its own colour and alpha.
        val paint = Paint(clipPaint)
        paint.color = ColorResolver.resolve(stroke.color, stroke.colorHex)
        // An alpha of 102 out of 255 is 40% opacity, so content beneath shows through the mark.
        paint.alpha = 102

        val path = Path()
        for (index in 0 until stroke.list.size) {
            val dot = stroke.list[index] as PenDot
            if (index == 0) {
                path.moveTo(dot.x, dot.y)
            } else {
                val beforeDot = stroke.list[index - 1] as PenDot
                path.quadTo(
                    beforeDot.x,
                    beforeDot.y,
                    (beforeDot.x + dot.x) / 2,
                    (beforeDot.y + dot.y) / 2
                )
            }
        }
        // The matrix is applied after the whole path is built from the stored dot coordinates.
        baseMatrix?.let {
            path.transform(baseMatrix)
        }
        canvas.drawPath(
            path,
            paint
        )
    }

    fun getPageId(): Int = pageId

    fun onTouchEvent(
        canvas: Canvas,
        markPaint: Paint,
        syntaxCanvasMatrix: Matrix,
        documentMatrix: Matrix,
        event: MotionEvent,
        markBitmap: Bitmap,
        markCanvas: Canvas,
        onCurrentPath: (StrokePath) -> Unit,
        onSaveSyntaxStrokePath: (StrokePath) -> Unit
    ): Boolean {
        val dot = DotUnit().apply {
            timestamp = Clock.now()
            x = event.x
            y = event.y
            this.bookId = this@MarkEraserTool.bookId
            this.pageId = this@MarkEraserTool.pageId
            actionType = 3
            // Force carries the current mark width, not a pressure reading.
            force = markPaint.strokeWidth
        }
        // Pointer down, pointer up and any other action are consumed without drawing; cancel ends the stroke like up.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                dot.type = Dot.DotType.PEN_DOWN
            }
            MotionEvent.ACTION_MOVE -> {
                dot.type = Dot.DotType.PEN_MOVE
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dot.type = Dot.DotType.PEN_UP
            }
            else -> return true
        }

        PenStrokeCache.handleDot(
            transformDotTwice(
                dot,
                documentMatrix,
                syntaxCanvasMatrix
            )
        )
        PenStrokeCache.handleMarkDot(
            transformDotTwice(
                dot,
                documentMatrix,
                syntaxCanvasMatrix
            ), true
        )
        onDot(
            canvas,
            transformDot(
                dot,
                syntaxCanvasMatrix
            ),
            markPaint,
            markBitmap,
            markCanvas,
            onCurrentPath
        ) {
            onSaveSyntaxStrokePath(it)
        }
        return true
    }

    /**
     * Returns every tracking field to its idle value; onDot calls this after each pen up, and
     * commitMark calls it too.
     */
    fun reset() {
        anchorX = -1F
        anchorY = -1F
        pointX = 0F
        pointY = 0F
        prevX = 0F
        prevY = 0F
        midX = -1F
        midY = -1F
    }

    /**
     * The mark bitmap is drawn onto bitmapCanvas at its origin before the mark canvas is cleared;
     * clearing first would leave nothing to copy.
     */
    fun commitMark(bitmapCanvas: Canvas, markBitmap: Bitmap, markCanvas: Canvas) {
        reset()
        bitmapCanvas.drawBitmap(markBitmap, 0F, 0F, null)
        markCanvas.drawPaint(clearPaint)
    }

    fun setBookId(bookId: Int) {
        this.bookId = bookId
    }

    fun setPageId(pageId: Int) {
        this.pageId = pageId
    }
}
