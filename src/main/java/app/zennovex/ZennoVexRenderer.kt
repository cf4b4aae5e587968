/*
 * Replays a list of pen strokes page by page onto an offscreen 600-pixel-wide canvas, saves the
 * canvas as byte frames while it draws, then encodes those frames into an MP4 under the app's
 * external files directory. startRender must be called first. It stores the context, progress bar
 * and a Handler on the calling thread, then starts StrokeRenderTask on a new thread, which
 * renders, calls encodeVideo and posts the finishing runnable. Progress is shared through
 * progressBase and progressValue: rendering fills about 0–50 and encoding adds the rest.
 */
package app.zennovex

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Handler
import android.util.SparseArray
import app.account.AppLogger
import app.share.ShareBitmapUtil
import com.zendeza.lib.pen.constants.PaletteColor
import com.zendeza.lib.pen.constants.PaperSize
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.widget.CirclePgBar
import com.zendeza.zytnote.widget.CirclePgBarDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import kotlin.jvm.internal.Ref

class ZennoVexRenderer {

    /**
     * Decodes each stored frame, paints it over white and passes it to a VideoEncoder that writes
     * a timestamped file in tempDir, posting progress after every frame. Returns the path, or null
     * for an empty list or an IOException. It relies on context and handler having been set by
     * startRender.
     */
    private fun encodeVideo(
        frames: ArrayList<ByteArray>,
        name: String,
        highQuality: Boolean
    ): String? {
        if (frames.isEmpty()) return null

        // Cleared first so a failed run does not leave the previous run's path behind.
        lastVideoPath = null

        try {
            AppLogger.logError(TAG, "执行开始")

            /** 生成临时文件，编码为视频*/

            val dateStr = SimpleDateFormat("yyyy-MM-dd-hh_mm_ss").format(Date())

            val dirFile = File(tempDir)
            if (!dirFile.exists()) dirFile.mkdir()

            val videoFile = File(tempDir, "$dateStr-$name.mp4")
            if (videoFile.exists()) videoFile.mkdir()

            // The second VideoEncoder argument is 29 for high quality and 15 otherwise; the frames
            // themselves are the same either way.
            val encoder = if (highQuality) {
                VideoEncoder(videoFile, 29)
            } else {
                VideoEncoder(videoFile, 15)
            }
            val op = BitmapFactory.Options()

            val banner = ShareBitmapUtil.createBottomShareBitmap(context!!)
            resizeBitmap(banner, 600, 60)

            for (i in frames.indices) {
                val bitmap = BitmapBytes.decodeBytes(frames[i], op)
                // Render bitmaps have a transparent background, so each one is flattened onto
                // white before encoding.
                encoder.addFrame(toOpaqueBitmap(bitmap))

                AppLogger.logError(TAG, "视频-----$i")
                AppLogger.logError(TAG, "activity_test" + safeDiv(i.toDouble(), frames.size.toDouble(), 2))
                AppLogger.logError(TAG, "b" + safeDiv(95.0, scale.toDouble(), 2))

                // Encoding adds its share of 50/scale on top of what rendering reached. With scale
                // 1, 200 frames and i = 100: 0.5 * 50 = 25, so a progressBase of 50 shows 75.
                progressValue =
                    progressBase +
                            safeDiv(i.toDouble(), frames.size.toDouble(), 2) *
                            safeDiv(50.0, scale.toDouble(), 2)

                AppLogger.logError(TAG, "index -> $progressValue")

                // A progressBase already near 100 can overshoot, so the value is clamped.
                if (progressValue > 100.0) {
                    progressValue = 100.0
                }

                // The bar is only updated through the handler, so the update runs on the thread
                // that called startRender.
                handler!!.post(progressUpdater)

            }
            AppLogger.logError(TAG, "视频完成")

            encoder.finish()
            progressBase += safeDiv(95.0, scale.toDouble(), 2)
            // tempDir already ends in a slash, so this string names the same file as videoFile.
            lastVideoPath = "$tempDir$dateStr-$name.mp4"
            return lastVideoPath
        } catch (e: IOException) {
            AppLogger.logError(TAG, "合成失败")
            return null
        }
    }

    /**
     * Picks the largest power-of-two subsampling that keeps both decoded sides at or above the
     * request. Example: 2400x3600 for 720x1080 halves to 1200x1800; factor 1 passes, factor 2
     * gives 600 < 720 and stops, so 2 is returned.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // With a zero target the loop condition would stay true, so no subsampling is requested.
        if (reqWidth == 0 || reqHeight == 0) return 1
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Same-size ARGB_4444 copy with white under the source pixels; the source is not recycled.
     */
    private fun toOpaqueBitmap(bitmap: Bitmap): Bitmap {
        val dest = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_4444
        )
        val cv = Canvas(dest)
        cv.drawColor(Color.WHITE)
        cv.drawBitmap(bitmap, 0f, 0f, null as Paint?)
        return dest
    }

    /**
     * Resolved once when the singleton is built; the !! throws if external storage is unavailable
     * then.
     */
    private val tempDir: String =
        MyApplication.getInstance().getExternalFilesDir(null)!!.absolutePath + "/videotemp/"
    private var paperSize: PaperSize
    /**
     * Stays 0 until startRender sets it to 600, so canvasHeight, scaleX and scaleY give 0 before
     * any render.
     */
    var canvasWidth: Int = 0
        private set
    lateinit var progressBar: CirclePgBar
    /**
     * Divides the 50 and 95 progress shares in encodeVideo; nothing in this class changes it from
     * 1.
     */
    private var scale = 1
    /**
     * Re-encodes as JPEG, lowering quality in steps of 5 from 100 until the data is at most 1024
     * whole KB (up to 1,049,599 bytes), then decodes it into a new bitmap. The input is recycled,
     * so callers must use only the returned bitmap.
     */
    private fun compressToLimit(bitmap: Bitmap): Bitmap {
        val baos = ByteArrayOutputStream()
        var options = 100

        do {
            baos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
            options -= 5
        } while ((baos.toByteArray().size / 1024) > 1024)
        val bmpIn: ByteArrayInputStream = ByteArrayInputStream(baos.toByteArray())
        val b = BitmapFactory.decodeStream(bmpIn, null, null)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        return b!!
    }

    /**
     * Once the list holds more than 300 frames, a random one among the first 300 is dropped before
     * adding, so it never exceeds 301 and the most recent frame is never the one removed. The same
     * list is mutated and returned.
     */
    fun appendFrame(
        oldlist: ArrayList<ByteArray>,
        bitmap: ByteArray
    ): ArrayList<ByteArray> {
        if (oldlist.size > 300) {
            oldlist.removeAt(Random().nextInt(300))
        }
        oldlist.add(bitmap)
        return oldlist
    }

    /**
     * Downsamples by powers of two toward 720x1080 and recycles the input.
     */
    fun scaleToScreen(image: Bitmap): Bitmap {
        return scaleBitmap(image, 720f, 1080f, true)
    }

    /**
     * Round-trips the image through JPEG at quality 100 and reads only its bounds to choose
     * inSampleSize. It then decodes the subsampled bitmap and caps its size with compressToLimit.
     * The result is not resized to exactly newWidth x newHeight.
     */
    fun scaleBitmap(image: Bitmap, newWidth: Float, newHeight: Float, recycle: Boolean): Bitmap {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        var isBm: ByteArrayInputStream = ByteArrayInputStream(baos.toByteArray())
        val newOptions: BitmapFactory.Options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels.
        newOptions.inJustDecodeBounds = true
        BitmapFactory.decodeStream(isBm, null, newOptions)
        newOptions.inSampleSize = calculateInSampleSize(newOptions, newWidth.toInt(), newHeight.toInt())
        newOptions.inJustDecodeBounds = false
        // The first stream has been consumed, so a fresh one is built from the same bytes.
        isBm = ByteArrayInputStream(baos.toByteArray())
        var bitmap = BitmapFactory.decodeStream(isBm, null, newOptions)
        if (recycle && !image.isRecycled) {
            image.recycle()
        }

        bitmap = compressToLimit(bitmap!!)
        return bitmap
    }

    /**
     * Divides through BigDecimal, rounding half up to scale decimals: safeDiv(2.0, 3.0, 2) gives
     * 0.67. A zero divisor makes divide throw ArithmeticException.
     */
    fun safeDiv(value: Double, other: Double, scale: Int): Double {
        // 确保精度
        require(scale >= 0) { "The scale must be activity_test positive integer or zero" }

        val bigDecimal1 = BigDecimal(value.toString())  // 将 Double 转为 String 保证精度
        val bigDecimal2 = BigDecimal(other.toString())

        // 除法操作
        return bigDecimal1.divide(bigDecimal2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    private val TAG = "StrokeToBitmap"
    private var lastVideoPath: String? = null
    private var context: Context? = null
    private var handler: Handler? = null
    private var ready = false
    /**
     * Progress reached by finished phases; written by the render thread and encodeVideo.
     */
    private var progressBase = 0.0
    private var progressValue = 0.0

    /**
     * Resets progress, builds a transparent ARGB_4444 canvas and starts a new thread running
     * StrokeRenderTask, returning at once. The caller's thread needs a Looper, because the
     * no-argument Handler binds to it and later receives the progress and finish posts. The task
     * empties mStrokeList as it renders.
     */
    fun startRender(
        mStrokeList: ArrayList<PenStroke>,
        mContext: Context,
        mProgressBar: CirclePgBar,
        screenWidth: Int,
        highQuality: Boolean
    ) {
        progressBar = mProgressBar
        handler = Handler()
        context = mContext

        // Set before createBitmap because canvasHeight is derived from it.
        canvasWidth = 600
        ready = true
        val bitmap = Bitmap.createBitmap(
            canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444
        )
        val canvas = Canvas(bitmap)
        val clearPaint = Paint()
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        progressBase = 0.0
        // Counters sit in Ref holders the task updates; fresh ones per call keep totals from
        // carrying over between runs.
        val allPoint = Ref.IntRef()

        val markPoint = Ref.IntRef()

        val strokePoint = Ref.IntRef()

        val eraserPoint = Ref.IntRef()

        val curIndex = Ref.DoubleRef()

        val markCount = Ref.IntRef()

        val strokeCount = Ref.IntRef()

        // 创建Runnable并启动
        val renderTask = StrokeRenderTask(
            progressBar = mProgressBar,
            renderer = this,
            allPoint = allPoint,
            strokeList = mStrokeList,
            strokePoint = strokePoint,
            markPoint = markPoint,
            eraserPoint = eraserPoint,
            context = mContext,
            screenWidth = screenWidth,
            canvas = canvas,
            bitmap = bitmap,
            markCount = markCount,
            clearPaint = clearPaint,
            strokeCount = strokeCount,
            curIndex = curIndex,
            highQuality = highQuality
        )
        Thread(renderTask).start()
    }

    /**
     * Keeps the paper's aspect ratio at the current canvasWidth, truncated to an integer.
     */
    val canvasHeight: Int
        get() {
            return (canvasWidth.toFloat() / paperSize.width * paperSize.height).toInt()
        }

    /**
     * Highlighter paint: round 8-pixel stroke, color parsed from a string, alpha 255/4 = 63.
     * Color.parseColor throws IllegalArgumentException on an unrecognised string.
     */
    fun createMarkPaint(context: Context, colorStr: String): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.strokeWidth = 8f
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeMiter = 0.3f
        paint.color = Color.parseColor(colorStr)
        paint.alpha = 255 / 4
        return paint
    }

    /**
     * Thin round stroke with no color; callers set color and width.
     */
    fun createPenPaint(context: Context): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.strokeWidth = 1f
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeMiter = 0.3f
        return paint
    }

    /**
     * Maps A5 paper units to canvas pixels; an x equal to the A5 width lands on canvasWidth. Both
     * mappings use PaperSize.A5 directly, not paperSize.
     */
    fun scaleX(x: Float): Float {
        return x * canvasWidth / PaperSize.A5.width
    }

    fun scaleY(y: Float): Float {
        return y * canvasHeight / PaperSize.A5.height
    }

    fun scanMedia(path: String) {
        MediaScanner.scanFile(path)
    }

    /**
     * Returns a new matrix-scaled, filtered bitmap of newWidth x newHeight; the source is kept.
     */
    fun resizeBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height: Int = bm.height
        val scaleWidth: Float = newWidth / width.toFloat()
        val scaleHeight: Float = newHeight / height.toFloat()
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)

        return resizedBitmap
    }

    private val progressUpdater: Runnable = Runnable {
        updateProgressBar()
    }

    private val finishProgressRunnable: Runnable = Runnable {
        finishProgress()
    }

    private fun updateProgressBar() {
        progressBar.setmProgress(progressValue)
    }

    /**
     * Shows 100, then closes the current dialog half a second later through a Handler on the
     * thread running this runnable.
     */
    private fun finishProgress() {
        progressBar.setmProgress(100.0)
        Handler().postDelayed({ dismissLoadingDialog() }, 500)
    }

    /**
     * One renderer for the whole app; it holds a Context in a field, hence the lint suppression.
     */
    companion object {
        /**
         * 单例实例（应用全生命周期）
         */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        val sharedInstance: ZennoVexRenderer = ZennoVexRenderer()
    }

    init {
        paperSize = PaperSize.A5
    }

    private fun dismissLoadingDialog() {
        CirclePgBarDialog.dismissCurrent()
    }

    private class StrokeRenderTask(
        private val progressBar: CirclePgBar,
        private val renderer: ZennoVexRenderer,
        private val allPoint: Ref.IntRef,
        private val strokeList: ArrayList<PenStroke>,
        private val strokePoint: Ref.IntRef,
        private val markPoint: Ref.IntRef,
        private val eraserPoint: Ref.IntRef,
        private val context: Context,
        private val screenWidth: Int,
        private val canvas: Canvas,
        private val bitmap: Bitmap,
        private val markCount: Ref.IntRef,
        private val clearPaint: Paint,
        private val strokeCount: Ref.IntRef,
        private val curIndex: Ref.DoubleRef,
        private val highQuality: Boolean
    ) : Runnable {

        override fun run() {
            renderPages()
        }

        /**
         * Tallies points by action, groups strokes by book and page in first-seen order, and
         * replays each page while recording frames. After each page it adds hold frames and clears
         * the canvas.
         */
        private fun renderPages() {
            // 初始化进度
            progressBar.setmProgress(renderer.progressBase)
            AppLogger.logInfo(renderer.TAG, "progress -> ${renderer.progressBase}")

            var bytesList = ArrayList<ByteArray>()
            AppLogger.logError(renderer.TAG, allPoint.element.toString())
            // 统计点数量
            for (i in strokeList.indices) {
                // Strokes with an action other than 0, 3 or 1 count only toward allPoint and are
                // not drawn below.
                allPoint.element += strokeList[i]!!.list.size
                if (strokeList[i]!!.action == 0) {
                    strokePoint.element += strokeList[i]!!.list.size
                } else if (strokeList[i]!!.action == 3) {
                    markPoint.element += strokeList[i]!!.list.size
                } else if (strokeList[i]!!.action == 1) {
                    eraserPoint.element += strokeList[i]!!.list.size
                }
            }

            val pages = ArrayList<Int>()
            val pageBook = SparseArray<PageRef>()
            for (mStroke in strokeList) {
                // Packs book and page into one key, e.g. book 3, page 12 gives 30012. The
                // SparseArray checks for duplicates while the list keeps the order.
                if (pageBook.indexOfKey(mStroke.bookId * 10000 + mStroke.page) < 0) {
                    pages.add(mStroke.bookId * 10000 + mStroke.page)
                    pageBook.append(
                        mStroke.bookId * 10000 + mStroke.page,
                        PageRef(mStroke.page, mStroke.bookId)
                    )
                }
            }

            val pageValue = pages.size
            AppLogger.logError(renderer.TAG, pageValue.toString())

            renderer.progressBase = 0.0
            progressBar.setmProgress(0.0)
            AppLogger.logInfo(renderer.TAG, "progress -> ${renderer.progressBase}")
            for (j in 0 until pageValue) {
                val page = pageBook.get(pages[j]).getPage2()
                val bookId = pageBook.get(pages[j]).getBookId2()
                val pageStrokes = ArrayList<PenStroke>()

                run {
                    var i = 0
                    // Matching strokes are removed from strokeList; i stays put after a removal
                    // because the next stroke shifts into slot i.
                    while (i < strokeList.size) {
                        if (strokeList[i]!!.page == page && strokeList[i]!!.bookId == bookId) {
                            pageStrokes.add(strokeList[i]!!)
                            val c = strokeList[i]!!.list.size
                            strokeList.removeAt(i)
                        } else {
                            i++
                        }
                    }
                }

                if (pageStrokes.size == 0) continue
                AppLogger.logInfo(renderer.TAG, "draw page -> $page")

                // 渲染每个笔画
                for (p in pageStrokes.indices) {
                    if (pageStrokes[p]!!.action == 1) {
                        val stroke = pageStrokes[p]!!
                        val mEraserPaint = Paint()                      //橡皮擦画笔
                        mEraserPaint.color = Color.WHITE
                        val eraserPaint = mEraserPaint

                        // 橡皮擦逻辑
                        for (i in stroke.list.indices) {
                            // Radius in canvas pixels: f times density, halved, converted from
                            // screen width to 600. Example: f 10, density 2, width 1080 gives
                            // about 5.6.
                            val gXStrokeWidth =
                                stroke.list[i].f * context.resources.displayMetrics.density / 2 / screenWidth * 600
                            canvas.drawCircle(
                                renderer.scaleX(stroke.list[i].x),
                                renderer.scaleY(stroke.list[i].y),
                                gXStrokeWidth, eraserPaint
                            )
                            // Erasing records frames only at its first and last point.
                            if (i == 0 || i == (stroke.list.size - 1)) {
                                val bytes = BitmapBytes.toBytes(bitmap)
                                bytesList = renderer.appendFrame(bytesList, bytes)
                            }
                        }
                    } else if (pageStrokes[p]!!.action == 3) {
                        val stroke = pageStrokes[p]!!
                        val mMarkPaint: Paint = renderer.createMarkPaint(
                            context,
                            if ((pageStrokes[p]!!.color == -1))
                                pageStrokes[p]!!.colorHex
                            else
                                PaletteColor.fromId(pageStrokes[p]!!.color).value
                        )
                        mMarkPaint.alpha = 255 / 4
                        mMarkPaint.strokeWidth =
                            context.resources.displayMetrics.density / screenWidth * 600 * 8

                        // 荧光笔逻辑
                        val path = Path()

                        for (i in stroke.list.indices) {
                            markCount.element++
                            val dot = stroke.list[i]
                            // Copy of the canvas before this point's path is drawn, used below to
                            // undo the partial path.
                            val currentLayerBackUp = bitmap.copy(Bitmap.Config.ARGB_4444, false)
                            // Only the first point calls moveTo. Later points add a quadratic
                            // segment through the previous point to the midpoint of both; scaleX
                            // is linear, so scaling the sum and halving gives the scaled midpoint.
                            if (i < (stroke.list.size - 1) || i == 0) {
                                if (i == 0) {
                                    path.moveTo(
                                        renderer.scaleX(dot.x),
                                        renderer.scaleY(dot.y)
                                    )
                                } else {
                                    val pre = stroke.list[i - 1]
                                    path.quadTo(
                                        renderer.scaleX(pre.x),
                                        renderer.scaleY(pre.y),
                                        renderer.scaleX(dot.x + pre.x) / 2,
                                        renderer.scaleY(dot.y + pre.y) / 2
                                    )
                                }

                            } else {
                                val pre = stroke.list[i - 1]
                                path.quadTo(
                                    renderer.scaleX(pre.x),
                                    renderer.scaleY(pre.y),
                                    renderer.scaleX(dot.x + pre.x) / 2,
                                    renderer.scaleY(dot.y + pre.y) / 2
                                )
                            }
                            canvas.drawPath(path, mMarkPaint)

                            // Above 280 points in total, frames are sampled through renderFrame;
                            // otherwise every point yields a frame.
                            if (allPoint.element > 280) {
                                renderFrame(
                                    renderer,
                                    markPoint,
                                    markCount,
                                    bytesList
                                ) { newBytes: ArrayList<ByteArray> ->
                                    bytesList =
                                        newBytes
                                }
                            } else {
                                val bytes = BitmapBytes.toBytes(bitmap)
                                bytesList = renderer.appendFrame(bytesList, bytes)
                            }

                            // Except at the last point, the canvas is restored from the backup so
                            // the growing translucent path is not painted over itself; only the
                            // full path remains.
                            if (i < (stroke.list.size - 1)) {
                                canvas.drawPaint(clearPaint)
                                canvas.drawBitmap(currentLayerBackUp, 0f, 0f, null)
                            }
                        }
                    } else if (pageStrokes[p]!!.action == 0) {
                        val pen = renderer.createPenPaint(context)
                        pen.setColor(
                            if ((pageStrokes[p]!!.color == -1))
                                Color.parseColor(pageStrokes[p]!!.colorHex)
                            else
                                PaletteColor.fromId(pageStrokes[p]!!.color).toColor()
                        )
                        // Density scaled from screen width to the 600-pixel canvas: density 3 on a
                        // 1080-wide screen gives about 1.67.
                        pen.strokeWidth = context.resources.displayMetrics.density / screenWidth * 600

                        // 普通笔迹逻辑
                        for (i in pageStrokes[p]!!.list.indices) {
                            strokeCount.element++
                            if (i != (pageStrokes[p]!!.list.size - 1)) {
                                // The last point adds to strokeCount but draws no segment and
                                // records no frame.
                                canvas.drawLine(
                                    renderer.scaleX(pageStrokes[p]!!.list[i].x),
                                    renderer.scaleY(pageStrokes[p]!!.list[i].y),
                                    renderer.scaleX(pageStrokes[p]!!.list[i + 1].x),
                                    renderer.scaleY(pageStrokes[p]!!.list[i + 1].y),
                                    pen
                                )

                                if (allPoint.element > 280) {
                                    renderFrame(
                                        renderer,
                                        strokePoint,
                                        strokeCount,
                                        bytesList
                                    ) { newBytes: ArrayList<ByteArray> ->
                                        bytesList = newBytes
                                    }
                                } else {
                                    val bytes = BitmapBytes.toBytes(bitmap)
                                    bytesList = renderer.appendFrame(bytesList, bytes)
                                }
                            }
                        }
                    }

                    // 更新进度
                    curIndex.element += pageStrokes[p]!!.list.size
                    // Rendering covers 0–50 percent: 300 of 1200 points gives 12.5; curIndex is a
                    // Double, so the division is not integer.
                    renderer.progressBase = curIndex.element / allPoint.element * 50
                    progressBar.setmProgress(renderer.progressBase)
                    AppLogger.logInfo(renderer.TAG, "progress -> ${renderer.progressBase}")
                }

                // 渲染后追加停留帧
                for (i in 1 until 10) {
                    // Nine identical frames (1 until 10) hold the finished page before it is
                    // cleared.
                    val bytes = BitmapBytes.toBytes(bitmap.copy(Bitmap.Config.ARGB_4444, false))
                    bytesList = renderer.appendFrame(bytesList, bytes)
                }

                // 清空画布
                val bitmapPaint = Paint()
                bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                canvas.drawPaint(bitmapPaint)
            }
            //设置合成视频的fps值，一秒播放多少幅图片
            val path = renderer.encodeVideo(bytesList, "temp", highQuality)
            // Posted whether or not encoding returned a path, so the bar reaches 100 and the
            // dialog closes.
            renderer.handler!!.post(renderer.finishProgressRunnable)
            if (path != null) renderer.scanMedia(path)
        }

        /**
         * Adds a frame only on every count-th point of one stroke type and hands the list back
         * through onFrameUpdated.
         */
        private fun renderFrame(
            renderer: ZennoVexRenderer,
            point: Ref.IntRef,
            strokeCount: Ref.IntRef,
            frames: ArrayList<ByteArray>,
            onFrameUpdated: (ArrayList<ByteArray>) -> Unit
        ) {
            // This type's slice of a 280-frame budget. Example: 400 of 1000 points gives share
            // 0.40 and sample 112.
            val sample = 280 * renderer.safeDiv(point.element.toDouble(), allPoint.element.toDouble(), 2)
            // Continuing the example, 400/112 = 3.57 truncates to 3, so every third point yields a
            // frame; the floor of 1 keeps the modulo from dividing by zero.
            val count: Int = if (sample == 0.0) 1 else renderer.safeDiv(point.element.toDouble(), sample, 2).toInt().coerceAtLeast(1)
            if (strokeCount.element % count == 0) {
                var updatedFrames = frames
                val bytes = BitmapBytes.toBytes(bitmap)
                updatedFrames = renderer.appendFrame(updatedFrames, bytes)
                onFrameUpdated(updatedFrames)  // 用回调返回新的 list
            }
        }
    }

    /**
     * 页面引用类
     */
    internal class PageRef(private val page: Int, private val bookId: Int) {

        /**
         * Used by renderPages to read back the page and book stored under a key.
         */
        fun getBookId2(): Int {
            return bookId
        }

        fun getPage2(): Int {
            return page
        }
    }
}
