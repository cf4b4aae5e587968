/*
 * A scrolling pen canvas that turns incoming pen dots into drawing on a vertical stack of
 * StrokePageView pages. addDot queues each DotUnit, scales it from paper units to pixels with
 * dotTransformMatrix (rebuilt in onLayout), and hands it to the first page, creating one on the
 * main thread if there is none. loadNoteCache must run before the cache methods: it opens a
 * NoteCacheModel, sends every finished stroke from PenStrokeCache into it, and copies page
 * snapshots into its bitmaps before each save. loadStrokes replays the stored strokes through the
 * same addDot path. Setters configure the shared stroke and mark Paints.
 */
package com.zendeza.lib.pen.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.R
import com.zendeza.lib.pen.cache.BitmapCacheModel
import com.zendeza.lib.pen.cache.NoteCacheModel
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.cache.PenStrokeCache
import com.zendeza.lib.pen.constants.PaperSize
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import app.pen.PenLogger

import app.eraser.DotTransform

import entity.ImageItem
import entity.PenColor

import gesture.GestureListener
import gesture.TouchHandler

import color.ColorResolver

/**
 * Passes itself to TouchHandler as the GestureListener, so the gesture callbacks below receive
 * that handler's results.
 */
class StrokeView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs), GestureListener {
    private val inputProcessor = TouchHandler(context, this)
    /**
     * Combined with the board size in onLayout; for example, a 1080 px wide board over a paper
     * width of 540 units gives scaleX 2.
     */
    var paperSize = PaperSize.A5
    /**
     * Holds only the horizontal scale, which onLayout rewrites on every layout pass.
     */
    var actualScale: Float = 1.0f
    val dotTransformMatrix = Matrix()
    private val pageContainer = LinearLayout(context)
    /**
     * Keyed by bookId * 10000 + pageId (book 3, page 12 gives 30012), so that a page is never
     * added twice.
     */
    var pageMap = SparseArray<StrokePageView>()
    var noteCacheModel: NoteCacheModel? = null
        private set
    private var drawDotBg = true

    /**
     * A mode switch also sends a synthetic PEN_UP to both the stroke cache and the mark cache.
     * This ends any stroke in progress, so it is not joined to dots drawn in the new mode.
     */
    var editMode = EditMode.STROKE
        set(editMode) {
            field = editMode
            currentPage?.refreshMarks()
            PenStrokeCache.handleDot(DotUnit().apply { type = Dot.DotType.PEN_UP })
            PenStrokeCache.handleMarkDot(DotUnit().apply { type = Dot.DotType.PEN_UP }, false)
        }
    var eraserRadius = 24f

    internal val paint = Paint()
    internal val paintMark = Paint()
    /**
     * Screen density is the unit for mark width; at density 3 the mark paint is 3 * 8 = 24 px
     * wide.
     */
    internal val baseWidthForMarkAndEraser = context.resources.displayMetrics.density
    /**
     * Multiplies the user line width in setStrokeWidth, so a width of 2 is drawn at 2.8 px.
     */
    internal val baseStrokeWidth = 1.4f
    private var penColor = PenColor(0, "#151515") // 默认黑色
    private var strokeWidth: Float? = 1f * baseStrokeWidth

    /**
     * Bounded to 10000 dots; addDot drops a dot and logs when offer fails.
     */
    private val dotQueue: BlockingQueue<DotUnit> = ArrayBlockingQueue(10000)

    /**
     * Read only once in init to pick the paint style: AF gives FILL. Changing it later does not
     * restyle the paint.
     */
    var drawType = DRAW_TYPE.AF

    /**
     * When set, boardHeight is fixed at 1440 instead of the view height.
     */
    private var hdr = false
    private var fromVideoClass = false

    enum class DRAW_TYPE {
        DEFAULT, AF
    }

    init {
        // ScrollView and LinearLayout skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false)
        pageContainer.setWillNotDraw(false)
        pageContainer.orientation = LinearLayout.VERTICAL
        addView(pageContainer)
        paint.apply {
            isAntiAlias = true
            strokeWidth = baseStrokeWidth
            color = ColorResolver.resolve(penColor.color, penColor.colorHex)
            style = if (drawType == DRAW_TYPE.DEFAULT) Paint.Style.STROKE else Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeMiter = 0.3f
            isDither = true
            isFilterBitmap = true
        }
        paintMark.apply {
            isAntiAlias = true
            strokeWidth = baseWidthForMarkAndEraser * 8
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = ColorResolver.resolve(penColor.color, penColor.colorHex)
            strokeMiter = 3.0f
            // 102 of 255 is about 40 % opacity. setNoteColor has to reapply it, because setting a
            // Paint color also replaces its alpha.
            alpha = 102
        }
    }

    /**
     * Pairs child i with bitmaps[i], overwriting entries that exist and appending the rest. Pages
     * without a snapshot are skipped. noteCacheModel must already be set, or the !! throws.
     */
    private fun syncPagesToCache() {
        val noteCache = noteCacheModel!!
        val bitmaps = noteCache.bitmaps

        for (i in 0 until pageContainer.childCount) {
            val page = pageContainer.getChildAt(i) as StrokePageView
            val strokeBitmap = page.getStrokeSnapshot() ?: continue

            if (i >= bitmaps.size) {
                // 补充缺失页
                val model = BitmapCacheModel(
                    page.pageIndex,
                    page.pageId,
                    strokeBitmap,
                    page.bookId
                )
                bitmaps.add(model)
            } else {
                // 覆盖已有 bitmap
                bitmaps[i].bitmap = strokeBitmap
            }
        }
    }

    /**
     * Returns null when the page already exists. Views must be created on the main thread, so a
     * background caller blocks until the main dispatcher has built the page.
     */
    private fun addNewPage(pageId: Int, bookId: Int, isBackground: Boolean): StrokePageView? {
        val combinedId = bookId * 10000 + pageId
        if (pageMap.indexOfKey(combinedId) >= 0) return null
        return if (Thread.currentThread() == Looper.getMainLooper().thread) {
            addPage(pageId, bookId, isBackground)
        } else {
            // 非主线程时切到主线程创建页面并阻塞等待结果
            runBlocking {
                val newPageJob = GlobalScope.async(Dispatchers.Main) {
                    addPage(pageId, bookId, isBackground)
                }
                newPageJob.await()
            }
        }
    }

    /**
     * The duplicate check is repeated because setBgWriteBitmapAt and setNotePic call this
     * directly. Callers must already be on the main thread.
     */
    private fun addPage(pageId: Int, bookId: Int, isBackground: Boolean): StrokePageView? {
        val combinedId = bookId * 10000 + pageId
        if (pageMap.indexOfKey(combinedId) >= 0) return null
        Thread.currentThread() == Looper.getMainLooper().thread
        val width = boardWidth
        val height = boardHeight
        return StrokePageView(context, width, height, this).apply {
            // The position in the container before adding, which is also the index used to look up
            // the cached bitmap.
            pageIndex = pageContainer.childCount
            this.pageId = pageId
            this.bookId = bookId
            pageMap.append(combinedId, this)
            // Only the first page fires pageAddCallBack.
            if (pageIndex == 0) {
                pageContainer.addView(this, width, height)
                pageAddCallBack?.invoke(this)
            } else {
                pageContainer.addView(
                    this,
                    LinearLayout.LayoutParams(width, height)
                )
            }
            this@StrokeView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            // Restores the cached bitmap at the same index, as background or stroke layer. With no
            // cache, or with fewer bitmaps than pages, the page stays blank.
            val bitmaps = noteCacheModel?.bitmaps ?: return this
            if (bitmaps.isEmpty()) return this
            if (bitmaps.size > pageIndex) {
                val bitmap = bitmaps[pageIndex].bitmap
                if (isBackground) {
                    bgBitmap = bitmap
                } else {
                    strokeBitmap = bitmap
                }
            }
        }
    }

    /**
     * Empties the whole queue on the calling thread, converting each dot to view pixels before it
     * is drawn.
     */
    private fun drainDotQueue() {
        while (true) {
            val dot = dotQueue.poll() ?: break
            val transformed = DotTransform.transform(dot, dotTransformMatrix)
            processDot(transformed)
        }
    }

    /**
     * Every dot goes to child 0, which is retagged with the dot's page and book. A new page is
     * created only when the container is empty. pageMap keeps the key the page was created with.
     */
    private fun processDot(dot: DotUnit) {
        val pageId = dot.pageId
        val bookId = dot.bookId
        currentPage = null
        if (pageContainer.childCount >= 1) {
            val page = pageContainer.getChildAt(0) as StrokePageView
            page.pageId = pageId
            page.bookId = bookId
            currentPage = page
        }
        if (currentPage ==null){
            currentPage =addNewPage(pageId, bookId, false)
        }
        currentPage?.apply {
            fromVideoClass = this@StrokeView.fromVideoClass
            handleDot(dot)
            scrollToDotIfNeeded(dot, pageIndex)
        }
    }

    private var currentPage: StrokePageView? = null

    /**
     * Example: page 0 with visible rows 0 to 1200. A dot at y 500 causes no scroll, while y 1500
     * posts smoothScrollTo(0, 1500) to run after the current work.
     */
    private fun scrollToDotIfNeeded(dot: DotUnit, pageIndex: Int) {
        val visibleRect = Rect()
        pageContainer.getLocalVisibleRect(visibleRect)
        val dotGlobalY = pageIndex * boardHeight + dot.y
        val screenTop = visibleRect.top
        val screenBottom = visibleRect.bottom
        // 点已在可见区域内时不滚动
        if (dotGlobalY > screenTop && dotGlobalY < screenBottom) return
        post { smoothScrollTo(0, dotGlobalY.toInt()) }
    }

    /**
     * With save set, the color is also stored in PenStrokeCache; loadStrokes replays without
     * saving.
     */
    fun setStrokeColor(color: PenColor,save: Boolean = false){
        penColor = color
        paint.color = ColorResolver.resolve(color.color, color.colorHex)
        if(save){
            PenStrokeCache.penColor = color
        }
    }

    /**
     * The field keeps the raw width; only the paint gets the scaled value.
     */
    fun setStrokeWidth(lineWidth: Float,save: Boolean = false){
        this.strokeWidth = lineWidth
        paint.strokeWidth = lineWidth * baseStrokeWidth
        if(save){
            PenStrokeCache.lineWidth = lineWidth
        }
    }

    /**
     * PenStrokeCache.strokeCallback is a single shared slot, so this view replaces any earlier
     * listener until finishCache clears it. Each stroke is stored before the optional callback
     * sees it.
     */
    fun loadNoteCache(key: String, callback: ((PenStroke) -> Unit)? = null) {
        PenLogger.error("start cache.")
        noteCacheModel = PenCacheManager.getInstance().openCacheWithCallback(key,cacheLoadCallback)
        PenStrokeCache.strokeCallback = { action ->
            noteCacheModel!!.addStroke(action)
            callback?.invoke(action)
        }
        noteCacheModel!!.onBeforeSave = {
            syncPagesToCache()
        }
    }

    /**
     * Posted to the UI thread. It recreates one page per cached bitmap; addPage fills each page
     * with the bitmap at its index as the stroke layer. cacheResultCallBack fires whether the list
     * is empty or not.
     */
    private val cacheLoadCallback: (NoteCacheModel) -> Unit = { data ->
        post {
            // 加载曾经缓存过的页面bitmap
            data.bitmaps.forEach { model ->
                addNewPage(model.realPageNumber, model.bookId, false)
            }
            if (data.bitmaps.isEmpty()) {
                cacheResultCallBack?.invoke()
            } else {
                cacheResultCallBack?.invoke()
            }

        }
    }

    var cacheResultCallBack: (() -> Unit)? = null

    var pageAddCallBack: ((StrokePageView) -> Unit)? = null

    /**
     * Receives 0 for a rightward fling and 1 otherwise.
     */
    var mSideSlipCallBack: ((Int) -> Unit)? = null

    private val boardWidth: Int
        get() = width

    private val boardHeight: Int
        get() = if (hdr) 1440 else height

    /**
     * Rebuilt on every layout, so setHDR or a size change takes effect on the next pass.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val scaleX = boardWidth.toFloat() / paperSize.width
        val scaleY = boardHeight.toFloat() / paperSize.height
        dotTransformMatrix.setScale(scaleX, scaleY, 0f, 0f)
        actualScale = scaleX
    }

    override fun onScale(scaleFactor: Float, focusX: Float, focusY: Float) {
    }

    override fun onDrag(dx: Float, dy: Float) {
    }

    /**
     * A velocityX of exactly zero counts as the non-rightward case and reports 1.
     */
    override fun onFling(x: Float, y: Float, velocityX: Float, velocityY: Float) {
        // 按水平滑动方向回调侧滑
        if (velocityX > 0) {
            mSideSlipCallBack?.invoke(0)
        } else {
            mSideSlipCallBack?.invoke(1)
        }
    }

    fun clearPages() {
        recyclePages(false)
    }

    /**
     * isClosePen chooses between wiping the strokes and restoring the note image. pageMap is
     * cleared so the same ids can be added again, but views stay unless removeAllViews is set.
     * clearPages therefore wipes strokes and keeps the views.
     */
    fun recyclePages(removeAllViews: Boolean, isClosePen: Boolean = true) {
        for (i in 0 until pageContainer.childCount) {
            val page = pageContainer.getChildAt(i) as StrokePageView
            if (isClosePen) {
                page.clearStrokes()
            } else {
                page.resetToNoteImage()
            }
        }
        pageMap.clear()
        if (removeAllViews) pageContainer.removeAllViews()
    }

    fun resetFirstPageOptPic() {
        if (pageContainer.childCount > 0) {
            val page0 = pageContainer.getChildAt(0) as StrokePageView
            page0.optPic = false
            page0.invalidate()
        }
    }

    fun clearNoteBackground() {
        if (pageContainer.childCount > 0) {
            val page0 = pageContainer.getChildAt(0) as StrokePageView
            page0.noteImgBg = null
            page0.optPic = false
            page0.invalidate()
        }
    }

    /**
     * Uses the given ids only when a page must be created; otherwise the first page is updated
     * whatever ids are passed.
     */
    fun setBgWriteBitmapAt(bgWriteBitmap: Bitmap,bookId: Int,pageId: Int) {
        val page = if (pageContainer.childCount > 0) {
            (pageContainer.getChildAt(0) as StrokePageView).apply { this.bgWriteBitmap = bgWriteBitmap }
        } else {
            addPage(pageId, bookId, false)?.apply { this.bgWriteBitmap = bgWriteBitmap } ?: return
        }
        page.invalidate()
    }

    fun setNotePic(notePic: ImageItem) {
        val page = if (pageContainer.childCount > 0) {
            (pageContainer.getChildAt(0) as StrokePageView).apply { noteImgBg = notePic }
        } else {
            // With no page, one is created with fixed ids 0 and 8.
            addPage(0, 8, false)?.apply { noteImgBg = notePic } ?: return
        }
        page.invalidate()
    }

    fun setNotePicAt(notePic: ImageItem,pageId: Int,bookId: Int) {
        val page = if (pageContainer.childCount > 0) {
            (pageContainer.getChildAt(0) as StrokePageView).apply { noteImgBg = notePic }
        } else {
            addPage(pageId, bookId, false)?.apply { noteImgBg = notePic } ?: return
        }
        page.invalidate()
    }

    /**
     * The dot is queued before the layout check, so dots that arrive before layout are kept and
     * drawn on the first call after it.
     */
    fun addDot(dot: DotUnit) {
        if (!dotQueue.offer(dot)) {
            PenLogger.error("Dot queue is full! What are you doing!")
            return
        }
        if (width == 0 || height == 0) {
            PenLogger.error("stroke view is not layout yet.")
            return
        }
        drainDotQueue()
    }

    /**
     * A down event always reaches the gesture handler. Later events reach it only outside eraser
     * and mark modes, during scale or pan, or with several pointers, so a single finger in those
     * modes skips gesture handling. The ScrollView still receives every event.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (editMode == EditMode.MARK && pageContainer.childCount == 0) {
                val tipText = context.getString(R.string.first_write_mark_tips)
                Toast.makeText(context, tipText, Toast.LENGTH_SHORT).show()
            }
        }
        val action = event.action and MotionEvent.ACTION_MASK
        val isScaleOrDrag = inputProcessor.isScaling() || inputProcessor.isPanning()
        if (action == MotionEvent.ACTION_DOWN) {
            inputProcessor.handleEvent(event)
        } else if ((editMode != EditMode.ERASER && editMode != EditMode.MARK) || isScaleOrDrag || event.pointerCount > 1) {
            inputProcessor.handleEvent(event)
        }
        return super.onTouchEvent(event)
    }

    fun setDrawDotBg(drawDotBg: Boolean) {
        this.drawDotBg = drawDotBg
    }

    /**
     * Does nothing while there are no pages.
     */
    fun setStrokeBitmap(lastStrokeBitmap: Bitmap) {
        if (pageContainer.childCount > 0){
            val page0 = pageContainer.getChildAt(0) as StrokePageView
            page0.strokeBitmap = lastStrokeBitmap
            page0.invalidate()
        }
    }

    // 从缓存文件读取笔画并重新绘制
    fun loadStrokes(callBack: ((ArrayList<PenStroke>?) -> Unit)?) {
        // Removes all pages and cached bitmaps so that the replay rebuilds them from scratch.
        recyclePages(true)
        noteCacheModel?.bitmaps?.clear()
        if (noteCacheModel?.strokeFile?.exists() == true){
            noteCacheModel?.readStrokes {
                if (it.size==0){
                    callBack?.invoke(null)
                }else{
                    it.forEach { stroke ->
                        (0 until stroke.list.size).forEach { i ->
                            val dot = stroke.list[i] as PenDot
                            val dot2 = DotUnit().apply {
                                pageId = stroke.page
                                bookId = stroke.bookId
                                actionType = stroke.action
                                timestamp= stroke.time
                                x = dot.x
                                y = dot.y
                                force = dot.f
                                // A three-dot stroke becomes DOWN, MOVE, UP. A one-dot stroke gets
                                // only PEN_DOWN.
                                type = if (i == 0) Dot.DotType.PEN_DOWN else if (i == stroke.list.size - 1) Dot.DotType.PEN_UP else Dot.DotType.PEN_MOVE
                            }
                            setStrokeColor(PenColor(stroke.color, stroke.colorHex))
                            setStrokeWidth(stroke.lineWidth)
                            addDot(dot2)
                        }
                    }
                    // Posted so that it runs after messages already queued, such as scroll posts,
                    // and then saves the rebuilt page bitmaps.
                    postDelayed({
                        syncPagesToCache()
                        noteCacheModel?.notifyCacheSaved(false, false)
                        callBack?.invoke(it)
                    }, 1)
                }
            }
        } else{
            // Also reached when noteCacheModel is null.
            callBack?.invoke(null)

        }
    }

    /**
     * The shared stroke listener is detached first, even when no cache was opened.
     */
    fun finishCache() {
        PenStrokeCache.strokeCallback = null
        if (noteCacheModel==null) return
        syncPagesToCache()
        PenCacheManager.getInstance().stop()
        PenLogger.error("end cache.")
    }

    /**
     * Shares penColor with the stroke color but changes only the mark paint.
     */
    fun setNoteColor(color: PenColor,save: Boolean = false) {
        penColor = color
        paintMark.color = ColorResolver.resolve(color.color, color.colorHex)
        paintMark.alpha = 102
        if(save){
            PenStrokeCache.penColor = color
        }
    }

    enum class EditMode {
        STROKE, ERASER, MARK
    }

    fun setFromVideoClass(fromVideoClass: Boolean) { this.fromVideoClass = fromVideoClass }

    fun setHDR(hdr: Boolean) { this.hdr = hdr }

    companion object
}
