/*
 * Replays a note's saved pen strokes one dot at a time on a StrokeView, with a seek bar, a
 * play/pause button, a speed toggle and a share menu. onCreate loads the strokes from
 * PenCacheManager by note key. countDots then fixes the dot total and a nominal duration of 30 ms
 * per dot. Both playback and seeking go through drawStrokesUntilDotIndex, which runs a coroutine
 * on Dispatchers.Default and posts each dot and its progress update to the main thread. The fields
 * currentCount, progressValue and isPlaying carry position and state between that job, the seek
 * listener and the buttons. Sharing reads totalTimeStr, so it relies on countDots having run.
 */
package com.zendeza.zytnote.pen.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.lib.pen.ui.view.StrokeView
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.jbean.NoteBackgroundListBean
import com.zendeza.zytnote.widget.CirclePgBarDialog

import app.account.AccountManager
import app.account.AppLogger
import app.account.GlideHelper
import app.download.OssFileManager
import entity.ImageItem
import entity.PenColor
import app.network.ApiClient
import app.network.subscribeWithError
import app.pen.PenLogger
import app.popup.SharePopup
import app.util.ToastUtils
import app.zennovex.MediaScanner
import app.zennovex.ZennoVexRenderer
import app.util.DateUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ReplayActivity : ToolbarActivity() {

    /**
     * Intent extra keys. The note key is required. The book and page ids are optional, and both
     * must be present before a background is loaded.
     */
    companion object {
        const val ARG_NOTE_KEY = "arg_note_key"
        const val ARG_BOOK_ID_KEY = "arg_bookId_key"
        const val ARG_PAGE_ID_KEY = "arg_pageId_key"
    }

    // 当前页笔迹时长(毫秒)
    private var totalTime: Long = 0L
    // 当前页笔迹时长(格式化字符串)
    private var totalTimeStr: String? = null
    // 总笔点数
    private var totalCount: Int = 0
    // 进度值(显示值:数据的百分比)
    private var progressValue: Int = 0

    // 是否正在播放
    private var isPlaying: Boolean = false
    // 协程对象
    private var playJob: Job? = null
    // 本地背景对象
    private var strokeBackground: ImageItem? = null
    // 默认播放速度
    private var playSpeed: Long = 30L
    /**
     * Pattern passed to DateUtils.formatTimeOfDay. countDots switches it to HH:mm:ss once the
     * total time passes one hour.
     */
    private var timeFormat = "mm:ss"
    // 本地笔迹数据
    private var strokes: ArrayList<PenStroke> = arrayListOf()
    // 绘制计数
    private var currentCount = 1
    // 背景bookId
    private var bookId = -1
    // 背景pageId
    private var pageId = -1

    /**
     * onProgressChanged fires both for user drags and for setProgressBar calls. Reaching 100 marks
     * playback as finished, so the button shows the start icon.
     */
    private val seekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            progressValue = progress
            updateProgressText(progress)
            if (progress >= 100) {
                isPlaying = false
            }
            refreshPlayButton()
        }

        // The running job is cancelled so it stops adding dots while the user drags. isPlaying is
        // left unchanged, so a drag made during playback carries on playing after release.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            val res = playJob?.cancel() ?: false
            PenLogger.error("Replay", "cancel result -> $res")
        }

        // Draws from the last dot reached (currentCount) to the released position. For example,
        // with 200 dots, releasing at 50 gives index 100.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            val p = seekBar?.progress ?: progressValue
            val newCount = dotIndexOf(p)
            drawStrokesUntilDotIndex(strokes, currentCount, newCount)
        }
    }

    /**
     * 计算百分比
     */
    private fun toPercent(dotIndex: Int): Int {
        // Float division keeps the fraction until truncation, so dot 50 of 200 gives 25.
        PenLogger.info("Replay", "$dotIndex ->${totalCount}")
        return (dotIndex.toFloat() / totalCount * 100).toInt()
    }

    /**
     * 统计笔迹数
     */
    private fun countDots(strokes: ArrayList<PenStroke>) {
        // Counts dots across all strokes. The duration is not taken from timestamps but set at 30
        // ms per dot, the 1X playSpeed. For example, 4000 dots give 120000 ms, which is under
        // 3600000, so mm:ss is used.
        totalCount = 0
        strokes.forEach { stroke ->
            stroke.list.forEach { _ ->
                totalCount++
            }
        }
        PenLogger.error("Replay", "totalCount ->$totalCount")
        totalTime = totalCount * 30L
        timeFormat = if (totalTime > 3600_000) "HH:mm:ss" else "mm:ss"
        PenLogger.error("Replay", "totalTime ->$totalTime")
        totalTimeStr = DateUtils.formatTimeOfDay(totalTime, timeFormat)
        PenLogger.error("Replay", "totalCountStr ->$totalTimeStr")
    }

    private fun share(strokes: ArrayList<PenStroke>) {
        // Splits the formatted total time. With mm:ss, hasSeconds is true when any minute is
        // present or the seconds are at least 10. The !! relies on countDots having run, which the
        // strokes check in onOptionsItemSelected ensures, since strokes is set in the same
        // callback.
        val times = totalTimeStr!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val hasSeconds = times[0].toInt() != 0 || times[1].toInt() >= 10
        // The screen width in pixels is handed on to the renderer.
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        MediaScanner.prepare(this)
        showShareMenu(strokes, hasSeconds, screenWidth)
    }

    private fun loadBackground(onLoaded: (() -> Unit)? = null) {
        val call = ApiClient.getInstance()
            .queryBookBackgrounds(
                AccountManager.uid, AccountManager.accessToken,
                bookId.toString(), pageId.toString()
            )
        // Only the first background in the result is used. An empty list or a failed call leaves
        // the view without a background.
        call.subscribeWithError({ entity: BaseEntity<NoteBackgroundListBean> ->
            if (entity.isSuccess && entity.result.list.size > 0) {
                val item = entity.result.list[0]
                // The stored url is signed first, and Glide then loads the signed url as a bitmap.
                OssFileManager.getInstance().getSignedUrl(item.url, item.url) { url ->
                    GlideHelper.with(this@ReplayActivity)
                        .asBitmap()
                        .load(url)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            // The bitmap is attached to the stroke view for this bookId and
                            // pageId, and onLoaded runs afterwards.
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                AppLogger.logError("Taylor", "DisplayBg: drawBgBitmap")
                                findViewById<StrokeView>(R.id.stroke_view)
                                    .setBgWriteBitmapAt(resource, bookId, pageId)
                                onLoaded?.invoke()
                            }
                        })
                }
            }
        }, { t ->
            t.printStackTrace()
        })
    }

    /**
     * 播放
     */
    private fun play(strokes: ArrayList<PenStroke>, currProgressValue: Int) {
        // isPlaying is set before the job starts. The job reads it to decide whether to keep
        // drawing past its end index.
        isPlaying = true
        playJob?.cancel()
        // Blocks the calling thread for 100 ms after cancelling the previous job and before the
        // new one is launched.
        runBlocking {
            delay(100)
        }
        strokeBackground?.run {
            findViewById<StrokeView>(R.id.stroke_view).setNotePic(this)
        }
        // Draws from the current percentage to 100 with willPause true, so each dot waits
        // playSpeed ms and moves the seek bar. If progress is already 100, the start and end
        // indices are equal, so the view is cleared and replay starts again from the first dot.
        drawStrokes(strokes, currProgressValue, 100, true)
    }

    /**
     * 绘制笔迹点(根据进度值)
     * @param currProgressValue 当前笔迹点index
     * @param dstDotCount 结束时笔迹点index
     */
    @Synchronized
    private fun drawStrokesUntilDotIndex(
        strokes: ArrayList<PenStroke>,
        currProgressValue: Int,
        dstDotCount: Int,
        willPause: Boolean = false
    ) {
        // rPlaying controls both the per-dot delay and the seek bar updates. It starts as
        // willPause and turns true if the loop passes dstDotCount while isPlaying is set.
        var rPlaying = willPause
        // dotCount is the number of dots already on screen. Dots numbered up to it are counted but
        // not drawn again.
        var dotCount = currProgressValue
        // 如果拖到左侧，清除笔迹线后重绘
        if (currProgressValue >= dstDotCount) {
            // Moving backwards, or to the same spot, cannot remove single dots, so the pages are
            // cleared and dots 1 to dstDotCount are redrawn. For example, going from 100 back to
            // 60 clears the view and draws dots 1 to 60.
            dotCount = 0
            findViewById<StrokeView>(R.id.stroke_view).clearPages()
        }
        val currTime = System.currentTimeMillis()
        // Every dot checks isActive, so cancel() stops the loop between dots.
        playJob = GlobalScope.launch(Dispatchers.Default) {
            // currentCount is 1-based and counts every dot visited, including skipped ones.
            currentCount = 1
            run outLoop@{
                strokes.forEach { stroke ->
                    if (!isActive) return@launch
                    run inLoop@{
                        stroke.list.forEachIndexed { index, dot ->
                            if (!isActive) return@launch
                            // Within the target, the dot is drawn. Past the target while playing,
                            // the loop switches to timed playback and continues. Past the target
                            // while paused, currentCount steps back to the last drawn dot and the
                            // job ends, so the next seek starts from there.
                            if (currentCount <= dstDotCount) {
                            } else if (isPlaying) {
                                rPlaying = true
                            } else {
                                currentCount--
                                return@launch
                            }
                            // 已绘制部分跳过
                            if (currentCount > dotCount) {
                                // Each DotUnit combines the stroke's page, book, action, time and
                                // pen type with the dot's own position and force.
                                val curDot = DotUnit()
                                curDot.pageId = stroke.page
                                curDot.bookId = stroke.bookId
                                curDot.actionType = stroke.action
                                curDot.timestamp = stroke.time
                                curDot.x = dot.x
                                curDot.y = dot.y
                                curDot.force = dot.f
                                curDot.penType = stroke.penType
                                // The first dot is PEN_DOWN and the last is PEN_UP. A single-dot
                                // stroke gets PEN_DOWN, because index 0 is tested first.
                                val dotType = if (index == 0) Dot.DotType.PEN_DOWN
                                else if (index == stroke.list.lastIndex) Dot.DotType.PEN_UP
                                else Dot.DotType.PEN_MOVE
                                curDot.type = dotType
                                // Action 0 sets the pen colour and width before the dot. Action 3
                                // sets the note colour instead.
                                // Each dot and its progress update are posted to the main thread.
                                // The loop itself runs on Dispatchers.Default.
                                val count = currentCount
                                // count holds a copy of currentCount, so the posted block reports
                                // this dot's number even after the loop has moved on.
                                MainScope().launch {
                                    if (stroke.action == 0) {
                                        findViewById<StrokeView>(R.id.stroke_view)
                                            .setStrokeColor(PenColor(stroke.color, stroke.colorHex))
                                        findViewById<StrokeView>(R.id.stroke_view)
                                            .setStrokeWidth(stroke.lineWidth)
                                    } else if (stroke.action == 3) {
                                        findViewById<StrokeView>(R.id.stroke_view)
                                            .setNoteColor(PenColor(stroke.color, stroke.colorHex))
                                    }
                                    findViewById<StrokeView>(R.id.stroke_view).addDot(curDot)
                                    setProgressBar(count, rPlaying)
                                }
                                // Only timed playback waits between dots, so a seek draws at full
                                // speed. playSpeed is read for each dot, so a speed change takes
                                // effect during playback.
                                if (rPlaying) {
                                    delay(playSpeed)
                                }
                            }
                            // 下一笔点
                            currentCount++
                        }
                    }
                }
            }
            // Logs the time from launching the job to the end of the loop.
            val costTime = System.currentTimeMillis() - currTime
            Log.e("costTime", costTime.toString())
        }
    }

    /**
     * 绘制笔迹点(根据进度值)
     * @param currProgressValue 起始进度值
     * @param endProgressValue 结束进度值
     */
    @Synchronized
    private fun drawStrokes(strokes: ArrayList<PenStroke>, currProgressValue: Int, endProgressValue: Int, willPause: Boolean) {
        // 开始计算位置在本地
        val start = dotIndexOf(currProgressValue)
        // Both ends are converted from percentages to dot indices before drawing.
        val end = dotIndexOf(endProgressValue)
        drawStrokesUntilDotIndex(strokes, start, end, willPause)
    }

    /**
     * 计算进度对应的笔数
     * @param progressValue 百分比值
     */
    private fun dotIndexOf(progressValue: Int): Int {
        // For example, 200 dots at 37 percent gives 74, with the fraction truncated.
        return (totalCount * progressValue / 100F).toInt()
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun onSpeedClick(view: View) {
        // Cycles through 30, 15 and 8 ms per dot, labelled 1X, 2X and 4X. Any other value leaves
        // the speed and the label unchanged.
        val textId = when (playSpeed) {
            30L -> {
                playSpeed = 15L
                R.string.replay_speed_2X_text
            }
            15L -> {
                playSpeed = 8L
                R.string.replay_speed_4X_text
            }
            8L -> {
                playSpeed = 30L
                R.string.replay_speed_1X_text
            }
            else -> 0
        }
        if (textId != 0) {
            findViewById<TextView>(R.id.tv_speed).setText(textId)
        }
    }

    private fun onPlayClick(view: View) {
        // Pausing only cancels the job. The drawn dots and currentCount stay, and the next play
        // starts from progressValue.
        if (isPlaying) {
            playJob?.cancel()
            isPlaying = false
        } else {
            play(strokes, progressValue)
        }
        refreshPlayButton()
    }

    private fun updateProgressText(progressValue: Int) {
        // For example, 25 percent of 120000 ms gives 30000 ms.
        val playTime = (progressValue / 100F * totalTime).toLong()
        val progressStr = DateUtils.formatTimeOfDay(playTime, timeFormat)
        PenLogger.info("Replay", "progress ->$progressValue")
        findViewById<TextView>(R.id.tv_progress_play).text = progressStr
        findViewById<TextView>(R.id.tv_progress_end).text = totalTimeStr
    }

    private fun showShareMenu(strokes: ArrayList<PenStroke>, hasSeconds: Boolean, screenWidth: Int) {
        // eventId 5 renders without the full note and 6 renders with it. Any other id returns and
        // leaves the popup open.
        SharePopup(this, listOf(0, 0, 0, 0, 0), if (hasSeconds) 1 else 2)
        { sharePopWindow, eventId ->
            val hasFullNote = when (eventId) {
                5 -> false
                6 -> true
                else -> return@SharePopup
            }
            // The progress dialog is shown before the popup is dismissed, and is then handed to
            // the renderer.
            val progressDialog = CirclePgBarDialog.showOnUiThread(this@ReplayActivity, 0)
            sharePopWindow.dismiss()
            ZennoVexRenderer.sharedInstance.startRender(
                MediaScanner.getStrokeList(strokes),
                this@ReplayActivity,
                progressDialog,
                screenWidth,
                hasFullNote
            )
        }.showAtLocation(findViewById<Toolbar>(R.id.toolbar), Gravity.START, 0, 0)
    }

    private fun refreshPlayButton() {
        val res =
            if (isPlaying) R.drawable.ic_replay_pause
            else R.drawable.ic_replay_start
        // The icon follows isPlaying: pause while playing, start otherwise.
        findViewById<ImageView>(R.id.btn_start_play).setImageResource(res)
    }

    private fun setProgressBar(count: Int, refresh: Boolean) {
        // progressValue is updated for every posted dot, even when the bar is not moved.
        progressValue = toPercent(count)
        // 如果当前正在拖动或按下进度条，则progress不刷新
        if (refresh) findViewById<AppCompatSeekBar>(R.id.progress_bar).progress = progressValue
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val noteKey = intent.getStringExtra(ARG_NOTE_KEY)
        bookId = intent.getIntExtra(ARG_BOOK_ID_KEY, -1)
        pageId = intent.getIntExtra(ARG_PAGE_ID_KEY, -1)
        // 本地带页图片
        strokeBackground = MyApplication.getNotePic()
        if (noteKey.isNullOrEmpty()) {
            finish()
            return
        }
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener(::onNavigationClick)

        // The cache is switched to this note before strokes are read from currentCache.
        PenCacheManager.getInstance().switchCache(noteKey, null)
        // An empty stroke list closes the screen with a toast. Otherwise the dots are counted and
        // the labels show zero progress against the total time.
        PenCacheManager.getInstance().currentCache?.readStrokes {
            strokes = it
            if (strokes.isEmpty()) {
                ToastUtils.showToast(this, getString(R.string.toast_replay_empty_stroke))
                finish()
                return@readStrokes
            }
            countDots(it)
            updateProgressText(0)
        }
        findViewById<AppCompatSeekBar>(R.id.progress_bar)
            .setOnSeekBarChangeListener(seekListener)
        findViewById<TextView>(R.id.tv_speed)
            .setOnClickListener(::onSpeedClick)
        findViewById<ImageView>(R.id.btn_start_play)
            .setOnClickListener(::onPlayClick)
        // The background is fetched only when both ids came with the intent.
        if (bookId != -1 && pageId != -1) {
            loadBackground()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_replay_share, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Clearing isPlaying and cancelling the job stops the loop from posting more dots once the
        // activity is gone.
        isPlaying = false
        playJob?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_share -> {
                // strokes stays empty until readStrokes returns, so sharing waits for the data.
                // Any playback is stopped before the share menu opens.
                if (strokes.size > 0) {
                    if (isPlaying) {
                        playJob?.cancel()
                        isPlaying = false
                    }
                    refreshPlayButton()
                    share(strokes)
                } else {
                    ToastUtils.showToast(this, getString(R.string.data_loading))
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
