/*
 * Renders one notebook page as a stack of layers (a scaled handwriting background, a faded
 * background bitmap, an optional note image with its selection outline, the stroke bitmap and the
 * mark bitmap), with one pan/zoom Matrix shared by drawing and the tools. Pen dots enter through
 * handleDot. In DEFAULT draw type PenTool paints them straight into the stroke bitmap. Otherwise
 * they build a pending path with AFStrokeBuilder, and that path moves into afStrokes on pen-up.
 * Touches pass through onTouch, which keeps the latest event and the move distance for the click
 * and long-click hit tests, and then through onTouchEvent, which sends gestures to TouchHandler
 * (calling back onDrag, onScale and onFling) and eraser or mark input to the tools. ensureBitmaps
 * must run before any tool draws, because it binds cacheCanvas and markCanvas to the current
 * bitmaps.
 */
package com.zendeza.lib.pen.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.afpensdk.pen.mod.AFStrokeBuilder
import com.afpensdk.pen.mod.AFStrokeOptions
import com.afpensdk.structure.AFDot
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.PenStrokeCache
import com.zendeza.lib.pen.constants.PenType
import com.zendeza.lib.pen.model.DotUnit

import app.eraser.EraserTool
import app.eraser.MarkEraserTool
import app.eraser.PenTool

import app.pen.PenLogger

import org.greenrobot.eventbus.EventBus

import lazy.MarkerAnnotation

import entity.EventMessage
import entity.ImageItem
import draw.StrokePath

import gesture.GestureListener
import gesture.TouchHandler

import com.zendeza.zytnote.widget.DisplayUtils

import kotlin.math.sqrt

/**
 * The view is its own click, long-click and touch listener, and it is the gesture listener that
 * TouchHandler calls back.
 */
class StrokePageView(context: Context) : View(context),
    View.OnClickListener,
    GestureListener, View.OnTouchListener, View.OnLongClickListener {
    /**
     * Receives the mark tool's output and is drawn through matrix above the strokes. It is created
     * lazily at page size.
     */
    var markBitmap: Bitmap? = null
    var changBg = false
    /**
     * True while the note image is selected. onLongClick sets it, onClick clears it, and
     * drawNoteHighlight draws the red outline only while it is set.
     */
    var optPic = false

    /*
       最近一次按下或移动的触摸事件, 用于判断是否点中图片
     */
    var currentEvent: MotionEvent? = null

    /*
       是否是视频批注传过来的笔迹
   */
    var fromVideoClass: Boolean = false
    /**
     * The stroke in progress, drawn above the committed strokes. rebuildPendingPath and the tool
     * callbacks replace it, and it is moved into afStrokes when the stroke ends.
     */
    private var pendingPath: StrokePath? = null
    /**
     * Straight-line distance in px from the ACTION_DOWN point to the latest move, not the length
     * of the path travelled. It is reset to 0 on each down.
     */
    private var moveDistance = 0
    private var downX = 0f
    private var downY = 0f
    var pageIndex = 0
    var pageId = 0
    var bookId = 0
    /**
     * Page-sized ink layer. cacheCanvas draws into it once ensureBitmaps has bound them together.
     */
    var strokeBitmap: Bitmap? = null
    var bgBitmap: Bitmap? = null
    /**
     * Receives a new page-sized scaled copy of bgWriteBitmap on every drawScaledWrite call.
     */
    var bgWrite: Bitmap? = null
    var bgWriteBitmap: Bitmap? = null
    var noteImgBg: ImageItem? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    var bgId = -1
    private val guidePaint = Paint()
    private val borderPaint = Paint()
    private val bgPaint = Paint()
    private val highlightPaint = Paint()
    /**
     * Pan/zoom transform from page to view coordinates. Only translations and uniform scales are
     * applied to it, so the identity matrix means the page is neither zoomed nor panned, which
     * onFling checks.
     */
    private val matrix = Matrix()
    private val cacheCanvas = Canvas()
    private val eraserTool = EraserTool()
    private val penTool = PenTool()
    private val markTool = MarkEraserTool()
    private val touchHandler = TouchHandler(context, this)
    /**
     * Records which horizontal edge constrainMatrix last clamped against.
     */
    private var edgeState = EdgeState.EDGE_NONE
    private val markCanvas = Canvas()
    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering to any canvas it is set
     * on.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Committed strokes in page coordinates. In AF draw type every frame re-renders them through
     * matrix.
     */
    private val afStrokes = mutableListOf<StrokePath>()
    /**
     * Dots of the current pen stroke since the last PEN_UP. The whole pending path is rebuilt from
     * them.
     */
    private val pendingDots = mutableListOf<DotUnit>()
    /**
     * Set by the four-argument constructor and overwritten by onLayout. While either dimension is
     * 0, createPageBitmap yields null and drawScaledWrite and drawMarkBitmap skip their layers.
     */
    private var pageWidth = 0
    private var pageHeight = 0
    /**
     * Assigned only by the four-argument constructor. paint, markPaint, drawing and touch handling
     * all read it, so the view must be built with that constructor.
     */
    private lateinit var parentView: StrokeView

    constructor(context: Context, pageWidth: Int, pageHeight: Int, parentView: StrokeView) : this(context) {
        this.pageWidth = pageWidth
        this.pageHeight = pageHeight
        this.parentView = parentView
        // The eraser is sized relative to the parent's base width for marks and erasing.
        eraserTool.setScale(parentView.baseWidthForMarkAndEraser)
    }

    init {
        // Without this a View skips onDraw, and no layer would be painted.
        setWillNotDraw(false)
        borderPaint.style = Paint.Style.STROKE
        // bgBitmap is drawn with this paint, so the background shows at alpha 70 out of 255.
        borderPaint.alpha = 70
        guidePaint.isAntiAlias = true
        guidePaint.color = Color.parseColor("#C8CED4")
        guidePaint.strokeWidth = 10f
        val density = context.resources.displayMetrics.density
        guidePaint.textSize = 10 * density
        highlightPaint.isAntiAlias = true
        highlightPaint.style = Paint.Style.STROKE
        highlightPaint.color = Color.parseColor("#FF4E4E")
        highlightPaint.strokeWidth = DisplayUtils.dp2px(context, 2f).toFloat()
        // Registering itself as touch listener makes onTouch run before onTouchEvent for every
        // event.
        setOnTouchListener(this)
        setOnLongClickListener(this)
        setOnClickListener(this)
    }

    /**
     * Euclidean distance truncated to an int. For example, moving 3 px in x and 4 px in y gives 5.
     */
    private fun updateMoveDistance(x: Float, y: Float, oldX: Float, oldY: Float) {
        val dx = (x - oldX).toDouble()
        val dy = (y - oldY).toDouble()
        // 单位：px
        this.moveDistance = sqrt(dx * dx + dy * dy).toInt()
    }

    /**
     * Pulls the zoomed page back so no gap shows inside the view. It maps the page rect through
     * matrix, computes a vertical and a horizontal correction, applies both with postTranslate and
     * returns true.
     */
    private fun constrainMatrix(source: String, matrix: Matrix): Boolean {
        var deltaY = 0f
        PenLogger.debug("source:$source")

        val rect: RectF = mapPageRect(matrix) ?: return false
        PenLogger.error("rect:$rect")

        var deltaX = 0f
        //垂直方向约束
        val pageViewHeight = pageHeight
        val rectHeight = rect.height()
        val rectWidth = rect.width()
        // If the top has moved below the view's top the page is shifted up by that amount. For
        // example, top 50 gives deltaY -50. Otherwise a bottom above pageHeight is shifted down to
        // meet it.
        if (rect.top > 0) {
            deltaY = -rect.top
        } else if (rect.bottom < pageViewHeight) {
            deltaY = pageViewHeight - rect.bottom
        }

        //水平方向约束
        val pageViewWidth = pageWidth.toFloat()
        // This holds at zoom 1, the smallest zoom scaleBy allows. The page cannot pan sideways
        // then, so its left edge is pinned to 0.
        if (rectWidth <= pageViewWidth) {
            //无法水平移动
            deltaX = -rect.left
            edgeState = EdgeState.EDGE_BOTH
        } else {
            //左越界
            if (rect.left > 0) {
                edgeState = EdgeState.EDGE_LEFT
                deltaX = -rect.left
            } else if (rect.right < pageViewWidth) {
                //右越界
                edgeState = EdgeState.EDGE_RIGHT
                deltaX = pageViewWidth - rect.right
            } else {
                //未越界
                edgeState = EdgeState.EDGE_NONE
            }
        }
        // The correction is applied after the drag or scale that caused the overshoot, so it
        // cancels only the excess.
        matrix.postTranslate(deltaX, deltaY)
        PenLogger.info("deltaX:$deltaX , deltaY:$deltaY")

        val rectAfter = mapPageRect(matrix) ?: return false
        PenLogger.info("rectAfter:$rectAfter")
        return true
    }

    /**
     * Scales bgWriteBitmap to the page size on every call, keeps the result in bgWrite and draws
     * it through matrix, so it follows pan and zoom.
     */
    fun drawScaledWrite(canvas: Canvas) {
        if (pageWidth != 0 && pageHeight != 0) {
            bgWriteBitmap?.let {
                val createScaledBitmap = Bitmap.createScaledBitmap(it, pageWidth, pageHeight, true)
                this.bgWrite = createScaledBitmap
                if (createScaledBitmap != null && !createScaledBitmap.isRecycled) {
                    canvas.drawBitmap(createScaledBitmap, matrix, null)
                }
            }
        }
    }

    /**
     * Because only uniform scales are posted, MSCALE_X equals the current zoom, for example 1.5
     * after zooming in by 1.5 from identity.
     */
    private fun getCurScaleFactor(): Float {
        val matrixValue = FloatArray(9)
        matrix.getValues(matrixValue)
        return matrixValue[Matrix.MSCALE_X]
    }

    /**
     * Both paints are read from the parent on each access, so changes the parent makes apply to
     * the next stroke at once.
     */
    private val markPaint: Paint
        get() = parentView.paintMark

    private val paint: Paint
        get() = parentView.paint

    /**
     * Drawn at the origin without matrix, so this layer does not follow pan or zoom.
     */
    private fun drawBgBitmap(canvas: Canvas) {
        if (bgBitmap != null && !bgBitmap!!.isRecycled) {
            val bitmap = bgBitmap ?: return
            canvas.drawBitmap(bitmap, 0f, 0f, borderPaint)
        }
    }

    /**
     * Draws srcRect of the image into destRect in view coordinates without matrix. This matches
     * isTouchInImage, which tests raw touch coordinates against the same destRect.
     */
    private fun drawNoteImage(canvas: Canvas) {
        val noteImg = noteImgBg ?: return
        val paint = bgPaint
        canvas.drawBitmap(noteImg.bitmap, noteImg.srcRect, noteImg.destRect, paint)
    }

    /**
     * Creates the mark layer on first draw if it does not exist, then draws it through matrix as
     * the topmost layer.
     */
    private fun drawMarkBitmap(canvas: Canvas) {
        if (pageWidth != 0 && pageHeight != 0) {
            if (markBitmap == null) {
                markBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)
            }
            markBitmap?.let { bitmap ->
                if (!bitmap.isRecycled) {
                    canvas.drawBitmap(bitmap, matrix, null)
                }
            }
        }
    }

    /**
     * AF draw type erases strokeBitmap with a CLEAR paint, redraws every committed path and then
     * the pending one, each transformed by matrix, and blits the bitmap at the origin
     * untransformed because the paths already carry the transform. The other draw type keeps
     * page-coordinate ink in strokeBitmap, draws it through matrix, then overlays the pending path
     * using the shared paint.
     */
    private fun drawStrokes(canvas: Canvas) {
        strokeBitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                if (parentView.drawType == StrokeView.DRAW_TYPE.AF) {
                    cacheCanvas.drawPaint(
                        Paint().apply {
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        }
                    )

                    afStrokes.forEachIndexed { _, path ->
                        val originalPath = Path(path.path)
                        originalPath.transform(matrix)
                        cacheCanvas.drawPath(originalPath, path.paint)
                    }
                    pendingPath?.let { pending ->
                        val temp = Path(pending.path)
                        temp.transform(matrix)
                        cacheCanvas.drawPath(temp, pending.paint)
                    }

                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                } else {
                    canvas.drawBitmap(bitmap, matrix, paint)

                    pendingPath?.let { pending ->
                        val temp = Path(pending.path)
                        temp.transform(matrix)
                        canvas.drawPath(temp, paint)
                    }
                }
            }

            // The eraser cursor is drawn in view coordinates while cursor.down is set, and only
            // when a stroke bitmap exists.
            val cursor = eraserTool.cursor
            if (cursor.down) {
                canvas.drawCircle(cursor.lastX, cursor.lastY, cursor.size, cursor.paint)
            }
        }
    }

    /**
     * Every dot rebuilds the pending path from all dots of the stroke, so the work grows with
     * stroke length. On PEN_UP the built path is committed and the dot list is emptied, even when
     * no path could be built.
     */
    fun addPenDot(penDot: DotUnit) {
        pendingDots.add(penDot)
        rebuildPendingPath()

        if (penDot.type == Dot.DotType.PEN_UP) {
            pendingPath?.let {
                afStrokes.add(it)
                pendingPath = null
            }
            pendingDots.clear()
        }
    }



    fun drawNoteHighlight(canvas: Canvas) {
        noteImgBg?.let {
            if (optPic) {
                canvas.drawRect(it.destRect, highlightPaint)
            }
        }
    }

    /**
     * Without a background it returns strokeBitmap itself. With one, it copies bgBitmap into a
     * mutable ARGB_8888 bitmap and paints the strokes over it, so both bitmaps must be non-null.
     */
    private fun getMergedBitmap(withBackground: Boolean): Bitmap? {
        if (!withBackground) {
            return strokeBitmap
        }
        val bgCopy = bgBitmap?.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bgCopy!!)
        val drawNow = strokeBitmap
        canvas.drawBitmap(drawNow!!, 0f, 0f, paint)
        return bgCopy
    }

    /**
     * Maps the page rectangle (0, 0, pageWidth, pageHeight) through the given matrix into view
     * coordinates.
     */
    private fun mapPageRect(matrix: Matrix): RectF {
        val rect = RectF()
        rect.set(0f, 0f, pageWidth.toFloat(), pageHeight.toFloat())
        matrix.mapRect(rect)
        return rect
    }

    /**
     * strokeBitmap stays null while the page has no size. cacheCanvas is rebound on every call
     * because clearStrokes and resetToNoteImage replace strokeBitmap. Creating markBitmap needs a
     * non-zero page size, because Bitmap.createBitmap rejects zero dimensions.
     */
    private fun ensureBitmaps() {
        if (strokeBitmap == null) {
            strokeBitmap = createPageBitmap()
        }
        cacheCanvas.setBitmap(strokeBitmap)
        if (markBitmap == null) {
            markBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)
        }
        markCanvas.setBitmap(markBitmap)
    }

    /**
     * Tests the touch point against destRect, both in view coordinates. currentEvent must
     * already be set by onTouch.
     */
    private fun isTouchInImage(image: ImageItem): Boolean {
        var x = currentEvent!!.x
        var y = currentEvent!!.y
        return image.destRect.contains(x, y)
    }

    /**
     * True once the finger has moved at least the system touch slop away from the down point.
     */
    private fun isMovedBeyondSlop(): Boolean {
        return moveDistance >= touchSlop
    }

    private fun rebuildPendingPath() {
        val options = AFStrokeOptions()
        // Stroke size is the shared paint's width multiplied by the parent's actualScale.
        options.size = paint.strokeWidth.toDouble() * parentView.actualScale

        val builder = AFStrokeBuilder()
        builder.setOptions(options)

        val points = ArrayList<AFDot>()
        for (dot in pendingDots) {
            var force = dot.force.toFloat()
            // For TQL_BBB pens the pressure passed to the builder is computed from lineWidth
            // instead of the dot's force.
            if (dot.penType == PenType.TQL_BBB.value) {
                force = (dot.lineWidth * 224 / 255 * 1024).toFloat()
            }
            val point = AFDot()
            point.X = dot.x
            point.Y = dot.y
            // The pressure travels to the builder in reserved1, truncated to an int.
            point.reserved1 = force.toInt()
            points.add(point)
        }

        builder.getStrokePoints(points)?.let { strokePoint ->
            val path = builder.buildPath(strokePoint)

            val p = paint
            // Copying the paint freezes this stroke's style, so later changes to the shared paint
            // do not restyle it.
            val paint = Paint(p)
            pendingPath = StrokePath(path, paint)
        }
    }

    private fun createPageBitmap(): Bitmap? {
        return if (pageWidth == 0 || pageHeight == 0) {
            null
        } else Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)
    }

    /**
     * Swaps in a fresh transparent stroke bitmap and resets the pen and mark tools. ensureBitmaps
     * then rebinds cacheCanvas to the new bitmap. The page must already have a non-zero size.
     */
    fun clearStrokes() {
        afStrokes.clear()

        strokeBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)

        penTool.clear()
        markTool.reset()

        ensureBitmaps()
        postInvalidate()
    }

    /**
     * Like clearStrokes, except the new stroke bitmap starts with the note image painted into
     * destRect. noteImgBg, its bitmap and its destRect must be non-null.
     */
    fun resetToNoteImage() {
        afStrokes.clear()

        val bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)
        strokeBitmap = bitmap
        Canvas(bitmap).apply {
            drawBitmap(
                noteImgBg?.bitmap!!,
                noteImgBg?.srcRect,
                noteImgBg?.destRect!!,
                null
            )
        }

        penTool.clear()
        markTool.reset()

        ensureBitmaps()
        postInvalidate()
    }

    /**
     * Translates, then clamps the page back into view. It always returns false.
     */
    private fun dragBy(dx: Float, dy: Float): Boolean {
        matrix.postTranslate(dx, dy)
        constrainMatrix("drag", matrix)
        postInvalidate()
        return false
    }

    /**
     * Keeps zoom within 1 to 2 and clamps a factor that would overshoot. For example, at 1.5 a
     * factor of 1.6 would give 2.4, so the factor becomes 2 / 1.5 and the zoom ends at exactly 2.
     * At 1.2 a factor of 0.5 would give 0.6, so the factor becomes 1 / 1.2 and the zoom ends at 1.
     * Zooming in at 2 or out at 1 is ignored.
     */
    private fun scaleBy(scaleFactor: Float, pivotX: Float, pivotY: Float): Boolean {
        PenLogger.error("scaleFactor:$scaleFactor")
        var scaleFactor = scaleFactor
        val curScaleFactor = getCurScaleFactor()
        if (curScaleFactor < 2 && scaleFactor > 1 || curScaleFactor > 1 && scaleFactor < 1) {
            val newScaleFactor = scaleFactor * curScaleFactor
            if (newScaleFactor < 1) {
                scaleFactor = 1 / curScaleFactor
            }
            if (newScaleFactor > 2) {
                scaleFactor = 2 / curScaleFactor
            }
            matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY)
            constrainMatrix("Scale", matrix)
            postInvalidate()
        }
        return false
    }

    /**
     * A tap outside the selected note image deselects it and posts a type 3 EventMessage carrying
     * the image. currentEvent must already hold the tap position.
     */
    override fun onClick(v: View?) {
        noteImgBg?.let {
            val touchInImage = isTouchInImage(it)
            if (optPic && !touchInImage) {
                optPic = false
                val eventMessage1 = EventMessage<ImageItem>()
                eventMessage1.type = 3
                eventMessage1.data = noteImgBg
                EventBus.getDefault().post(eventMessage1)
                v?.invalidate()
            }
        }
    }

    override fun onDrag(dx: Float, dy: Float) {
        dragBy(dx, dy)
    }

    /**
     * Layers are painted bottom to top in this order. The background bitmap and the note image
     * ignore matrix, while the scaled write layer, the strokes and the marks follow it.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.setDrawFilter(drawFilter)
        cacheCanvas.setDrawFilter(drawFilter)
        drawScaledWrite(canvas)
        drawBgBitmap(canvas)
        drawNoteImage(canvas)
        drawNoteHighlight(canvas)
        drawStrokes(canvas)
        drawMarkBitmap(canvas)
    }

    /**
     * Only at identity (no zoom or pan) does a fling turn the page: positive velocityX reports 0
     * and any other value reports 1 to the parent's side-slip callback.
     */
    override fun onFling(startX: Float, startY: Float, velocityX: Float, velocityY: Float) {
        if (matrix == Matrix()) {
            if (velocityX > 0) {
                parentView.mSideSlipCallBack?.invoke(0)
            } else {
                parentView.mSideSlipCallBack?.invoke(1)
            }
        }

    }

    /**
     * The page size follows the laid-out view size, replacing the size given to the constructor.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        PenLogger.error("onLayout:$top,$bottom")
        pageWidth = right - left
        pageHeight = bottom - top
    }

    /**
     * In MARK or ERASER mode, a long press on the image is ignored once the finger has moved past
     * the slop, so an erase or mark drag does not select the image. Otherwise a press inside an
     * unselected image selects it and posts a type 2 EventMessage. It always returns false.
     */
    override fun onLongClick(v: View?): Boolean {
        noteImgBg?.let {
            val touchInImage = isTouchInImage(it)
            if (touchInImage) {
                if (parentView.editMode == StrokeView.EditMode.MARK) {
                    if (isMovedBeyondSlop()) {
                        return false
                    }
                }
                if (parentView.editMode == StrokeView.EditMode.ERASER) {
                    if (isMovedBeyondSlop()) {
                        return false
                    }
                }
            }
            if (touchInImage && !optPic) {
                optPic = touchInImage
                val eventMessage1 = EventMessage<ImageItem>()
                eventMessage1.type = 2
                eventMessage1.data = noteImgBg
                EventBus.getDefault().post(eventMessage1)
                v?.invalidate()
            }
        }
        return false
    }

    override fun onScale(scaleFactor: Float, pivotX: Float, pivotY: Float) {
        scaleBy(scaleFactor, pivotX, pivotY)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.let { motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = motionEvent.x
                    downY = motionEvent.y
                    moveDistance = 0
                    // The previous copy is recycled before a new one is obtained, so only one
                    // copied event is held at a time.
                    currentEvent?.recycle()
                    currentEvent = MotionEvent.obtain(motionEvent)
                }
                MotionEvent.ACTION_MOVE -> {
                    currentEvent?.recycle()
                    currentEvent = MotionEvent.obtain(motionEvent)
                    updateMoveDistance(motionEvent.x, motionEvent.y, downX, downY)
                }

            }
        }
        // Calls View's own onTouchEvent, bypassing the override, so the framework's click and
        // long-click detection runs. Returning false then lets the framework call the overridden
        // onTouchEvent as well.
        super.onTouchEvent(event)
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val curScaleFactor: Float = getCurScaleFactor()
        // The parent may intercept only single-finger touches at zoom 1 outside eraser and mark
        // modes. Multi-touch, a zoomed page, erasing and marking keep the touch here.
        if (event.pointerCount > 1 || curScaleFactor != 1f) {
            parent.requestDisallowInterceptTouchEvent(true)
        } else {
            when (parentView.editMode) {
                StrokeView.EditMode.ERASER -> {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                StrokeView.EditMode.MARK -> {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                else -> {
                }
            }
        }
        when (event.action and MotionEvent.ACTION_MASK) {

            MotionEvent.ACTION_DOWN -> {
                touchHandler.dispatchEvent(event)
                ensureBitmaps()
                // Page and book ids are given to each tool only while the tool's page id is still
                // 0 or less.
                if (eraserTool.getPageId() <= 0) {
                    eraserTool.setPageId(pageId)
                    eraserTool.setBookId(bookId)
                }
                if (markTool.getPageId() <= 0) {
                    markTool.setPageId(pageId)
                    markTool.setBookId(bookId)
                }
                // These codes match handleDot's actionType values: 1 erase, 3 mark, 0 write.
                PenStrokeCache.penMode = (
                    when (parentView.editMode) {
                        StrokeView.EditMode.ERASER -> 1
                        StrokeView.EditMode.MARK -> 3
                        else -> 0
                    }
                )
                eraserTool.setEraserSize(parentView.eraserRadius)
                if (parentView.editMode == StrokeView.EditMode.ERASER) {
                    eraserTool.onTouchEvent(
                        cacheCanvas,
                        matrix,
                        parentView.dotTransformMatrix,
                        event,
                        { pendingPath = it },
                        {
                            if (parentView.drawType == StrokeView.DRAW_TYPE.AF) {
                                afStrokes.add(it)
                                pendingPath = null
                            }
                        }
                    )
                }

                if (parentView.editMode == StrokeView.EditMode.MARK) {
                    markTool.onTouchEvent(
                        cacheCanvas,
                        markPaint,
                        matrix,
                        parentView.dotTransformMatrix,
                        event,
                        markBitmap!!,
                        markCanvas,
                        { pendingPath = it },
                        {
                            if (parentView.drawType == StrokeView.DRAW_TYPE.AF) {
                                afStrokes.add(it)
                                pendingPath = null
                            }
                        }
                    )
                }
                val cursor = eraserTool.cursor
                // The cursor circle shows only while erasing.
                cursor.down = parentView.editMode == StrokeView.EditMode.ERASER
            }
            else -> {
                // In eraser and mark modes a single finger goes to the tool. TouchHandler gets
                // events only once a drag or scale has begun or a second finger is down. Other
                // modes send every event to TouchHandler.
                val moving = touchHandler.isDragging || touchHandler.isScaling
                if (parentView.editMode == StrokeView.EditMode.ERASER || parentView.editMode == StrokeView.EditMode.MARK) {
                    if (moving || event.pointerCount > 1) {
                        touchHandler.dispatchEvent(event)
                    }
                } else {
                    touchHandler.dispatchEvent(event)
                }
                // Once a drag or scale is underway, eraser and mark input stop for the rest of the
                // gesture.
                val interrupted = touchHandler.isDragging || touchHandler.isScaling

                if (parentView.editMode == StrokeView.EditMode.ERASER && !interrupted) {
                    eraserTool.onTouchEvent(
                        cacheCanvas,
                        matrix,
                        parentView.dotTransformMatrix,
                        event,
                        { pendingPath = it },
                        {
                            if (parentView.drawType == StrokeView.DRAW_TYPE.AF) {
                                afStrokes.add(it)
                                pendingPath = null
                            }
                        }
                    )
                    invalidate()
                }

                // Every mode except MARK, and any gesture in progress, returns here. The eraser
                // branch has already invalidated.
                if (parentView.editMode != StrokeView.EditMode.MARK || interrupted) {
                    return true
                }
                markTool.onTouchEvent(
                    cacheCanvas,
                    markPaint,
                    matrix,
                    parentView.dotTransformMatrix,
                    event,
                    markBitmap!!,
                    markCanvas,
                    { pendingPath = it },
                    {
                        if (parentView.drawType == StrokeView.DRAW_TYPE.AF) {
                            afStrokes.add(it)
                            pendingPath = null
                        }
                    }
                )
            }
        }
        invalidate()
        return true
    }

    /**
     * 按点的动作类型(擦除、书写、标记)处理一个笔迹点
     */
    fun handleDot(unit: DotUnit, isBgNote: Boolean = false) {
        // Binds the canvases before any tool draws.
        ensureBitmaps()

        // actionType 1 erases, 0 writes and 3 marks; any other value is ignored without a redraw.
        // The writing branch calls invalidate, which Android requires on the UI thread, while
        // erasing and marking use postInvalidate.
        if (unit.actionType == 1) {
            eraserTool.onDot(
                cacheCanvas,
                unit,
                null,
                { pendingPath = it },
                {
                    if (parentView.drawType == StrokeView.DRAW_TYPE.AF) {
                        afStrokes.add(it)
                        pendingPath = null
                    }
                }
            )
        } else if (unit.actionType == 0) {
            if (parentView.drawType == StrokeView.DRAW_TYPE.DEFAULT) {
                penTool.handleDot(cacheCanvas, unit, paint, parentView.actualScale)
            } else {
                addPenDot(unit)
            }
            invalidate()
            return
        } else if (unit.actionType == 3) {
            markTool.onDot(
                cacheCanvas,
                unit,
                markPaint,
                markBitmap!!,
                markCanvas,
                { pendingPath = it },
                {
                    if (parentView.drawType == StrokeView.DRAW_TYPE.AF) {
                        afStrokes.add(it)
                        pendingPath = null
                    }
                }
            )
        } else {
            return
        }
        postInvalidate()
    }

    /**
     * Returns the live stroke bitmap, not a copy, so later drawing shows up in it.
     */
    fun getStrokeSnapshot(): Bitmap? {
        return getMergedBitmap(false)
    }

    /**
     * Clears pen tool state and lets the mark tool commit its marks through cacheCanvas and
     * markCanvas. markBitmap must exist, which ensureBitmaps or a first draw guarantees once the
     * page has a size.
     */
    fun refreshMarks() {
        penTool.clear()

        markTool.commitMark(cacheCanvas, markBitmap!!, markCanvas)
    }

    companion object

    /**
     * 当前Page图片编辑的四种状态
     */
    @MarkerAnnotation
    enum class EdgeState {
        EDGE_NONE, // 未越界
        EDGE_LEFT, // 左越界
        EDGE_RIGHT, // 右越界
        EDGE_BOTH // 左，右同时越界
    }
}
