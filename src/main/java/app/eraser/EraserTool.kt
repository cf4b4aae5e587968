/*
 * Turns touch input and pen dots into erasing strokes drawn with a CLEAR transfer mode, so each
 * path removes pixels rather than adding colour. onTouchEvent wraps a MotionEvent in a DotUnit and
 * sends the cache two copies, each mapped through the syntax canvas matrix and then the document
 * matrix. It passes onDot a copy mapped only through the syntax canvas matrix. onDot grows one
 * shared Path across calls and hands out copies through the live callback while a stroke is in
 * progress, then through the save callback on pen up. Width depends on scale, so setScale should
 * come before setEraserSize.
 */
package app.eraser

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import app.pen.PenLogger
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.PenStrokeCache
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import draw.StrokePath
import util.Clock

class EraserTool {

    /**
     * Path shared across onDot calls for the stroke in progress; each pen down resets it.
     */
    private val path = Path()

    private var x = -1f
    private var y = -1f
    /**
     * Previous dot position, used as the control point for the next curve segment. Nothing clears
     * it after pen up, so a new stroke relies on the PEN_DOWN branch to restart the path.
     */
    private var lastX = 0F
    private var lastY = 0F

    private val paint = Paint()
    /**
     * Unscaled width: setEraserSize sets it to twice the given size, and onTouchEvent divides it
     * by the syntax canvas horizontal scale to get each dot's force.
     */
    private var baseWidth = 40F
    private var strokeWidth = 40F

    private var pageId: Int = 0
    private var bookId: Int = 0

    private var scale = 1F

    val cursor = CursorState()

    /**
     * State for drawing an eraser indicator. onTouchEvent updates the position on every event,
     * including ones it otherwise ignores. down is true only after a down or move, and false after
     * up, cancel or a second pointer.
     */
    class CursorState {
        var lastX = -1F
        var lastY = -1F
        var size = 20F
        var down = false
        val paint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 1F
            color = Color.LTGRAY
            style = Paint.Style.FILL_AND_STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeMiter = 0.3F
        }
    }

    init {
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeMiter = 0.3F
        // CLEAR sets the pixels under the stroke to transparent, which is what makes this paint
        // erase.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.isDither = true
    }

    private fun transformDot(
        dot: DotUnit,
        matrix: Matrix
    ): DotUnit {
        return DotTransform.transform(dot, matrix)
    }

    /**
     * Divides by the matrix's MSCALE_X entry, turning a length in view units into canvas units: 40
     * with a 2x horizontal scale gives 20.
     */
    private fun scaleByMatrix(
        length: Float,
        matrix: Matrix
    ): Float {
        val values = FloatArray(9)
        matrix.getValues(values)
        return length / values[0]
    }

    /**
     * Applies matrix1 first, then matrix2; onTouchEvent passes the syntax canvas matrix as matrix1
     * and the document matrix as matrix2.
     */
    private fun transformDotTwice(
        dot: DotUnit,
        matrix2: Matrix,
        matrix1: Matrix
    ): DotUnit {
        val dot2 = DotTransform.transform(dot, matrix1)
        return DotTransform.transform(dot2, matrix2)
    }

    /**
     * Rebuilds a stored stroke with the same midpoint curves as onDot and erases it from the
     * canvas. Width comes only from the first dot's f times scale, and the shared paint keeps that
     * width afterwards.
     */
    fun drawStroke(
        canvas: Canvas,
        stroke: PenStroke,
        baseMatrix: Matrix?,
        clipPaint: Paint?
    ) {
        val path = Path()
        for (index in 0 until stroke.list.size) {
            val dot = stroke.list[index] as PenDot
            if (index == 0) {
                paint.strokeWidth = dot.f * scale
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
        // The matrix is applied to the finished path, so dot coordinates stay in the stroke's own
        // space while the path is built.
        baseMatrix?.let {
            path.transform(baseMatrix)
        }
        canvas.drawPath(
            path,
            paint
        )
    }

    fun onDot(
        canvas: Canvas,
        dot: DotUnit,
        syntaxPaint: Paint?,
        onCurrentPath: (StrokePath) -> Unit,
        onSaveSyntaxStrokePath: (StrokePath) -> Unit
    ) {
        // Only actionType 1 dots are handled, which is the value onTouchEvent stamps on its dots.
        if (dot.actionType != 1) return
        x = dot.x
        y = dot.y
        when (dot.type) {
            Dot.DotType.PEN_DOWN -> {
                path.reset()
                path.moveTo(x, y)
            }
            else -> {
                // A zero last point means no stroke has been started yet
                if (lastX != 0F) {
                    // Curves toward the midpoint of the previous and current dot, with the
                    // previous dot as control point: previous (10, 10) and current (20, 30) give
                    // quadTo(10, 10, 15, 20), which smooths the joins between samples.
                    path.quadTo(
                        lastX,
                        lastY,
                        (x + lastX) / 2,
                        (y + lastY) / 2
                    )
                } else {
                    path.reset()
                    path.moveTo(x, y)
                }
            }
        }
        lastX = x
        lastY = y
        // When a paint is supplied, it takes the width change instead of the eraser paint.
        val paint = syntaxPaint ?: this.paint
        paint.strokeWidth = dot.force * scale
        when (dot.type) {
            Dot.DotType.PEN_UP -> {
                // Path and Paint are copied so later resets and width changes on the shared
                // objects don't alter strokes already handed out.
                onSaveSyntaxStrokePath(StrokePath(Path(path), Paint(paint)))
            }
            else -> {
                onCurrentPath(StrokePath(Path(path), Paint(paint)))
            }
        }
    }

    fun onTouchEvent(
        canvas: Canvas,
        syntaxCanvasMatrix: Matrix,
        documentMatrix: Matrix,
        event: MotionEvent,
        onCurrentPath: (StrokePath) -> Unit,
        onSaveSyntaxStrokePath: (StrokePath) -> Unit
    ): Boolean {
        // Keeps the on-screen width steady under canvas zoom: baseWidth 40 with the canvas at 2x
        // gives force 20 in canvas units, which onDot then multiplies by scale.
        val forceUnit = scaleByMatrix(baseWidth, syntaxCanvasMatrix)
        PenLogger.info("EraserWidth:${paint.strokeWidth} -> ${paint.strokeWidth.toInt()}")
        val dot = DotUnit().apply {
            timestamp = Clock.now()
            this.x = event.x
            this.y = event.y
            this.pageId = this@EraserTool.pageId
            this.bookId = this@EraserTool.bookId
            actionType = 1
            force = forceUnit
        }
        cursor.lastX = event.x
        cursor.lastY = event.y
        // Masking strips the pointer index bits so multi-touch action codes match the plain
        // constants.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                dot.type = Dot.DotType.PEN_DOWN
            }
            MotionEvent.ACTION_MOVE -> {
                dot.type = Dot.DotType.PEN_MOVE
            }
            // A second finger hides the cursor and is consumed without adding a dot; the stroke
            // already in progress stays open.
            MotionEvent.ACTION_POINTER_DOWN -> {
                cursor.down = false
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dot.type = Dot.DotType.PEN_UP
            }
            else -> return true
        }
        // Each cache call gets its own freshly transformed copy in document coordinates, while
        // onDot below works in syntax canvas coordinates.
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
            null,
            onCurrentPath
        ) {
            onSaveSyntaxStrokePath(it)
        }
        cursor.down = dot.type != Dot.DotType.PEN_UP
        return true
    }

    fun getPageId(): Int = pageId

    fun setScale(scale: Float) {
        this.scale = scale
    }

    fun setBookId(bookId: Int) {
        this.bookId = bookId
    }

    /**
     * With size 10 and scale 1.5, baseWidth becomes 20, the paint width 30 and the cursor size 15.
     * Scale is read only here, so a later setScale alone leaves the cursor size as it was.
     */
    fun setEraserSize(size: Float) {
        baseWidth = size * 2
        strokeWidth = baseWidth * scale
        paint.strokeWidth = strokeWidth
        cursor.size = size * scale
    }

    fun setPageId(pageId: Int) {
        this.pageId = pageId
    }
}
