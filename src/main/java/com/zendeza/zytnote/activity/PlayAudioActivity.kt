/*
 * Plays the audio recordings cached for a note and replays the pen strokes written during each
 * recording in step with the playback position. onCreate loads the recordings from the pen cache
 * and builds a NoteEditViewModel for the note in the intent. initAudioPlayback then prepares an
 * ExoPlayer for the first recording and fills pendingStrokes from the cached strokes. While the
 * user plays or seeks, updateProgress and seekToPosition call doDraw, which takes strokes off the
 * head of the queue and feeds their dots to stroke_view until reaching the recording's startTime
 * plus the position. A backward move refills the queue and recycles the pages so drawing restarts,
 * and switching or deleting a recording calls resetPlayback before a new player is prepared.
 */
package com.zendeza.zytnote.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.model.jbean.RecordEventBean
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.widget.PlayerControlView
import com.zendeza.zytnote.widget.PopupBuilder
import app.account.AccountManager
import app.account.GlideHelper
import app.dialog.CommonDialog
import app.download.OssFileManager
import kotlinx.android.synthetic.main.activity_play_audio.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import entity.EventMessage
import entity.PenColor
import app.callback.ResultCallback
import app.network.ApiClient
import app.network.subscribeWithError
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.pen.PenLogger
import app.pen.PenManager
import app.popup.AudioOperationPopup
import note.paging.NetworkState
import com.google.android.exoplayer2.source.ExtractorMediaSource
import app.util.ToastUtils
import app.util.DateUtils
import app.notes.viewmodel.NoteEditViewModel
import java.util.concurrent.ConcurrentLinkedQueue

class PlayAudioActivity : ToolbarActivity() {

    /**
     * Created anew by preparePlayer for each recording, and released in resetPlayback and
     * onDestroy.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * The recording being played; its startTime anchors the time limit in doDraw and the fallback
     * name in getFileName.
     */
    private var currentAudio: ResultCallback? = null
    /**
     * Index of currentAudio in audioRecords, also used to index the note's recordFiles for names,
     * so both lists are read as if in the same order.
     */
    private var currentIndex = 0
    /**
     * Playback position in ms that the last draw pass reached; a new position below it means
     * playback moved backwards and the queue must be rebuilt.
     */
    private var lastPosition: Long = 0
    private var audioViewModel: NoteEditViewModel? = null

    private var popupWindow: PopupBuilder? = null
    /**
     * Polling loop started by updateProgress; it and seekJob cancel each other, so only one draws
     * at a time.
     */
    private var progressJob: Job? = null
    private var seekJob: Job? = null
    /**
     * Every stroke read from the cache, kept as the source for refilling pendingStrokes.
     */
    private var strokes = ArrayList<PenStroke>()
    /**
     * Strokes not yet drawn, in list order; doDraw stops at the first stroke later than its limit,
     * so strokes behind it wait even if they are earlier. It is concurrent because draws run on
     * both the main and Default dispatchers.
     */
    private val pendingStrokes = ConcurrentLinkedQueue<PenStroke>()
    private var audioRecords = ArrayList<ResultCallback>()

    private var autoPlay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_audio)
        //设置toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.run { setDisplayHomeAsUpEnabled(false) }
        // Registered before the early finish() returns, so the unregister in onDestroy always has
        // a matching registration.
        EventBus.getDefault().register(this)
        //监听toolbar的左侧按钮
        toolbar.setNavigationOnClickListener(::onNavigationClick)

        // 获取传参进来的 note
        val entity = intent.getSerializableExtra("arg_note_key") as NoteEntity
        // A note without an id closes the screen before any player is built.
        if (entity.noteId.isEmpty()) {
            finish()
            return
        }
        //获取携带的参数，默认为false，不自动播放
        autoPlay = intent.getBooleanExtra("auto_play_key", false)
        //获取播放数据源
        audioRecords = PenCacheManager.getInstance().currentCache?.loadAudioFiles()!!
        if (audioRecords.isNotEmpty()) {
            currentAudio = audioRecords.first()
        } else {
            ToastUtils.show(this, getString(R.string.toast_no_audios))
            finish()
            return
        }

        // ViewModelProvider calls create only when this activity has no NoteEditViewModel yet, so
        // the intent's note is passed in once per ViewModel lifetime.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return NoteEditViewModel(entity, application) as T
            }
        }
        audioViewModel = ViewModelProvider(this, factory).get(NoteEditViewModel::class.java)
        // resultState carries the outcome of the delete started from showDeleteDialog.
        audioViewModel?.run { resultState?.observe(this@PlayAudioActivity, Observer { onDeleteResult(it) }) }

        // Runs after audioViewModel is set, because loadBackground and getFileName read the note
        // from it.
        initAudioPlayback()
        //点击播放暂停按钮，自动播放
        if (autoPlay)
            // Acts like pressing play, which goes through controlDispatcher and therefore also
            // starts the stroke polling.
            player_control_view.dispatchPlayPause()
    }

    /**
     * Starts the background image request, prepares the player for currentAudio, labels the list
     * button and queues the cached strokes; it returns true in every case.
     */
    private fun initAudioPlayback(): Boolean {
        loadBackground()
        //****初始化播放器***//
        //先取出当前的音频
        currentAudio?.run {
            //在播放按钮旁显示最新文件的名字
            btn_audio_list.text = getFileName(true)
            preparePlayer(this)
        }
        //更新音频列表按钮
        updateListButton()
        //读取笔画
        PenCacheManager.getInstance().currentCache?.readStrokes { list ->
            strokes = list
            // The full list is kept in strokes so later rewinds can refill the queue from it.
            replaceStrokes(strokes)
        }
        return true
    }

    private fun onNavigationClick(v: View) {
        finish()
    }

    /**
     * 重置播放器
     */
    private fun resetPlayback() {
        // Releases the player, stops both draw jobs and rewinds the queue and lastPosition, then
        // clears the pages, so the next recording draws from its start.
        player?.release()
        progressJob?.cancel()
        seekJob?.cancel()
        lastPosition = 0
        replaceStrokes(strokes)

        stroke_view.recyclePages(false)
    }

    /**
     * 用给定的笔画替换待绘制的笔画队列
     */
    private fun replaceStrokes(list: ArrayList<PenStroke>) {
        // Clears the queue, then offers each stroke in list order; the drawing coroutines use the
        // synchronized twin instead.
        pendingStrokes.clear()
        list.forEach { pendingStrokes.offer(it) }
    }

    /**
     * seek修改播放进度重绘
     */
    private fun seekToPosition(pos: Long) {
        // Negative positions clamp to 0. Seeking from 40 000 to 10 000 ms takes the else branch:
        // the queue is refilled, the pages recycled and every stroke up to startTime + 10 000
        // redrawn at once. Seeking forward to 60 000 only draws the strokes in between.
        val position = if (pos < 0) 0 else pos
        progressJob?.cancel()
        seekJob?.cancel()
        // Runs on Main with delay false, so all due dots are added without pauses.
        seekJob = GlobalScope.launch(Dispatchers.Main) {

            if (position >= lastPosition) {
                doDraw(position, false, this)
            } else {
                replaceStrokesSynchronized(strokes)
                stroke_view.recyclePages(false)
                doDraw(position, false, this)
            }

            // Set only after drawing finishes; a job cancelled midway leaves the old value.
            lastPosition = position
        }

    }

    /**
     * 初始化播放器并绑定到播放控制器
     */
    private fun preparePlayer(callback: ResultCallback) {
        // Each call builds a fresh player; resetPlayback releases the previous one before the
        // later calls in onRecordItemClick and onDeleteResult.
        val bandwidthMeter = DefaultBandwidthMeter()
        val trackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)
        player = ExoPlayerFactory.newSimpleInstance(this.applicationContext, trackSelector)
        val dataSourceFactory = DefaultDataSourceFactory(this.applicationContext, Util.getUserAgent(this.applicationContext, "ZYT"), bandwidthMeter)
        // The recording's local file path is parsed as the media URI.
        val uri = Uri.parse(callback.file.path)
        val audioSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        player?.prepare(audioSource)

        //播放暂停的状态监听
        player?.addListener(playerListener)

        player_control_view.setPlayer(player)
        // -1 keeps the controls shown permanently.
        player_control_view.setShowTimeoutMs(-1)//不自动隐藏，不自动消失
        //监听播放进度操作，拖动或点击播放按钮时
        player_control_view.setControlDispatcher(controlDispatcher)
    }

    /**
     * 播放暂停的状态监听
     */
    private val playerListener = object : Player.EventListener {

        // Polling starts when the player becomes ready with playWhenReady set, and stops at the
        // end of the track, leaving the drawn strokes on screen.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            PenLogger.error("PlayAudioActivity", "onPlayerStateChanged->$playbackState")
            when (playbackState) {
                Player.STATE_READY -> {
                    if (playWhenReady) {
                        updateProgress()
                    }
                }
                Player.STATE_ENDED -> {
                    progressJob?.cancel()
                }
            }
        }
    }

    /**
     * 监听播放进度操作
     */
    private val controlDispatcher = object : PlayerControlView.ControlDispatcher() {

        // Strokes are redrawn for the target position before the seek is passed on to the player.
        override fun dispatchSeekTo(p: Player, windowIndex: Int, positionMs: Long): Boolean {
            PenLogger.error("PlayAudioActivity", "dispatchSeekTo-> positionMs:$positionMs , currentPosition:${p.currentPosition}")
            seekToPosition(positionMs)
            return super.dispatchSeekTo(p, windowIndex, positionMs)
        }

        // Polling restarts on both play and pause; during a pause the position stays the same, so
        // each pass finds no new strokes.
        override fun dispatchSetPlayWhenReady(p: Player, playWhenReady: Boolean): Boolean {
            PenLogger.error("PlayAudioActivity", "dispatchSetPlayWhenReady $playWhenReady")
            updateProgress()
            return super.dispatchSetPlayWhenReady(p, playWhenReady)
        }

        // Scrubbing passes straight through, so dragging redraws nothing until dispatchSeekTo.
        override fun dispatchScrubTo(p: Player, windowIndex: Int, positionMs: Long): Boolean {
            return super.dispatchScrubTo(p, windowIndex, positionMs)
        }
    }

    /**
     * 协程体，绘制时间不晚于播放位置的笔画
     */
    private suspend fun doDraw(position: Long, delay: Boolean, scope: CoroutineScope?) {
        // Does nothing when currentAudio is null.
        currentAudio?.run {
            // Stroke times are absolute, so the limit adds the playback offset to the start:
            // startTime 1 000 000 and position 5 000 give 1 005 000, and every queued stroke up to
            // that time is drawn.
            val limit = startTime + position//绘制截止时间
            while (true) {

                // Checked per stroke and per dot so a cancelled job stops quickly.
                if (scope != null && !scope.isActive) {
                    break
                }

                // Peeking first keeps a stroke past the limit queued for the next pass.
                val stroke = pendingStrokes.peek() ?: break
                if (stroke.time > limit) break

                pendingStrokes.remove(stroke)
                //早于录音开始时间的笔画跳过
                if (stroke.time < (currentAudio?.startTime ?: 0)) continue

                stroke.list.forEachIndexed { i, d ->
                    if (scope != null && !scope.isActive) return@forEachIndexed
                    val dot = DotUnit().apply {
                        pageId = stroke.page
                        bookId = stroke.bookId
                        actionType = stroke.action
                        timestamp = stroke.time
                        x = d.x
                        y = d.y
                        force = d.f
                        // The first dot is PEN_DOWN, the last PEN_UP and the rest PEN_MOVE; a
                        // one-dot stroke gets only PEN_DOWN because the first branch matches
                        // first.
                        type = when (i) {
                            0 -> Dot.DotType.PEN_DOWN//起点
                            (stroke.list.size - 1) -> Dot.DotType.PEN_UP//终点
                            else -> Dot.DotType.PEN_MOVE//中间点
                        }
                        penType = stroke.penType
                    }
                    // Each dot is posted to the main thread because stroke_view is a view and
                    // doDraw may run on Dispatchers.Default.
                    MainScope().launch {
                        // Action 0 sets the stroke color and action 3 the note color; other
                        // actions keep the current color.
                        if (stroke.action == 0) {
                            stroke_view.setStrokeColor(PenColor(stroke.color, stroke.colorHex))
                        } else if (stroke.action == 3) {
                            stroke_view.setNoteColor(PenColor(stroke.color, stroke.colorHex))
                        }
                        stroke_view.addDot(dot)
                    }
                    // With delay on, each dot waits 15 ms, so a 40-dot stroke takes about 600 ms
                    // to replay, longer than the 500 ms pause between polls.
                    if (delay) {
                        kotlinx.coroutines.delay(15)
                    }
                }
            }
        }
    }

    private fun loadBackground() {
        // Queries backgrounds for the note's book and page; the first entry's URL is signed,
        // loaded as a bitmap through Glide and set on stroke_view for that page. Failures only
        // print a stack trace.
        subscribeWithError(ApiClient.getInstance().queryBookBackgrounds(AccountManager.uid, AccountManager.accessToken, "${audioViewModel?.note?.bookId}", "${audioViewModel?.note?.pageId}"),
            {
                if (it.isSuccess && it.result.list.size > 0) {
                    it.result.list[0].let {
                        OssFileManager.getInstance().getSignedUrl(it.url, it.url) {
                            GlideHelper.with(this@PlayAudioActivity)
                                    .asBitmap()
                                    .load(it)
                                    .into(object : CustomTarget<Bitmap>() {
                                        override fun onLoadCleared(placeholder: Drawable?) {}
                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                            stroke_view.setBgWriteBitmapAt(resource, audioViewModel?.note?.bookId!!, audioViewModel?.note?.pageId!!)
                                        }
                                    })
                        }
                    }
                }
            }, PrintErrorAction)
    }

    /**
     * 刷新播放列表数据
     */
    private fun refreshRecordList() {
        //在播放按钮旁显示最新文件的名字
        btn_audio_list.text = getFileName(true)
        //更新音频列表按钮
        updateListButton()
    }

    /**
     * 获取当前音频的文件名字，有自定义的名字时用自定义的名字，
     * 没有名字时用录制时间，isPlaying 为 true 时再加上默认名字
     */
    private fun getFileName(isPlaying: Boolean): String {
        // The name comes from recordFiles at currentIndex; if it is empty or missing, the start
        // time is formatted, with the default recording label added when isPlaying is true.
        var fileName = audioViewModel?.note?.recordFiles?.get(currentIndex)?.fileName
        if (TextUtils.isEmpty(fileName)) {
            fileName = if (isPlaying) {
                formatDate(currentAudio!!.startTime) + getString(R.string.audio_luyin)
            } else {
                formatDate(currentAudio!!.startTime)
            }
        }
        return fileName!!
    }

    /**
     * 获取列表中指定位置音频的名字，没有名字时用录制时间加默认名字
     */
    private fun getFileNameAt(index: Int): String {
        // Same fallback, but it always appends the label and takes the start time from
        // audioRecords[index].
        var fileName = audioViewModel?.note?.recordFiles?.get(index)?.fileName
        if (TextUtils.isEmpty(fileName)) {
            fileName = formatDate(audioRecords[index].startTime) + getString(R.string.audio_luyin)
        }
        return fileName!!
    }

    /**
     * 只有一个音频时只显示列表按钮，多于一个时点击按钮可弹出音频列表
     */
    private fun updateListButton() {
        // With one recording the button is only shown, with none nothing changes, and with more a
        // click opens the list popup.
        when {
            audioRecords.size == 1 -> btn_audio_list.apply { visibility = View.VISIBLE }
            audioRecords.size < 1 -> return
            audioRecords.size > 1 -> {
                btn_audio_list.apply {
                    visibility = View.VISIBLE
                    setOnClickListener(::showRecordListPopup)
                }
            }
        }
    }

    /**
     * 创建弹出窗用到的view，主要用到item布局
     */
    private fun buildRecordListView(): ScrollView {
        // Builds one row per recording inside a ScrollView, each showing its name and duration,
        // with the row at currentIndex highlighted.
        val scrollView = ScrollView(this)
        val ll = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFF0000.toInt() or 0x00FFFFFF)
        }
        scrollView.addView(ll)
        //遍历整个音频列表集
        audioRecords.forEachIndexed { i, _ ->
            val v = LayoutInflater.from(this).inflate(R.layout.audio_file_item_layout, ll, false)
            v.findViewById<TextView>(R.id.tv_audio_item).text = getFileNameAt(i)
            // formatDuration prepares a MediaPlayer for each row on the calling thread.
            v.findViewById<TextView>(R.id.tv_audio_time).text = formatDuration(audioRecords[i].file.absolutePath)
            val layout = v.findViewById<LinearLayout>(R.id.layout_item)
            val ivStatus = v.findViewById<ImageView>(R.id.iv_audio_stauts)
            val textName = v.findViewById<TextView>(R.id.tv_audio_item)
            val textTime = v.findViewById<TextView>(R.id.tv_audio_time)
            if (i == currentIndex) {
                ivStatus.setImageResource(R.mipmap.icon_audio_play)
                layout.setBackgroundResource(R.drawable.shap_white_red)
                textName.setTextColor(ContextCompat.getColor(this, R.color.white))
                textTime.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                ivStatus.setImageResource(R.mipmap.icon_audio_stop)
                layout.setBackgroundResource(R.drawable.shap_white_gray)
                textName.setTextColor(ContextCompat.getColor(this, R.color.color333333))
                textTime.setTextColor(ContextCompat.getColor(this, R.color.color333333))
            }

            // The row index is stored under the layout id as the tag key, so onRecordItemClick
            // knows which recording was chosen.
            v.setTag(R.layout.audio_file_item_layout, i)//设置tag，点击item的下标
            v.setOnClickListener(itemClickListener)
            ll.addView(v)
        }
        return scrollView
    }

    /**
     * 弹出窗监听项点击
     */
    private val itemClickListener = View.OnClickListener { view ->
        onRecordItemClick(view)
    }

    private fun onRecordItemClick(view: View) {
        popupWindow?.dismiss()
        // Out-of-range indexes are ignored. The player is reset before currentAudio changes, so
        // the old player is released and the queue rewound first.
        val i = view.getTag(R.layout.audio_file_item_layout) as Int
        if (i >= 0 && i < audioRecords.size) {
            resetPlayback()//重置播放器
            currentIndex = i//点击到目标列表的下标
            currentAudio = audioRecords[i]//获取到数据源中的一项数据
            preparePlayer(audioRecords[i])//更新播放器
            btn_audio_list.text = getFileName(true)//更新播放列表按钮文字
        }
    }

    /**
     * 弹出窗显示
     */
    private fun showRecordListPopup(view: View) {
        if (audioRecords.size == 0) {
            return
        }
        popupWindow?.dismiss()
        // Any open popup is dismissed first, and the list is rebuilt on each open so the highlight
        // follows currentIndex.
        popupWindow = PopupBuilder.Builder(this)
                .setContentView(buildRecordListView())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .build()
        popupWindow = popupWindow?.show(toolbar, true, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 18 is the request code used to start ModifyAudioNameActivity; on success the button
        // label is refreshed, and the new name itself arrives through onEventRecordThread.
        if (resultCode == Activity.RESULT_OK && requestCode == 18) {
            refreshRecordList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_lable_audio, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        //如果点击了更多按钮
        if (id == R.id.menu_more) {
            popupWindow?.dismiss()
            // The icon shows the expanded state while the operation popup is open and is reset
            // when it is dismissed.
            item.setIcon(R.drawable.ic_menu_more_expand)
            val operationPopup = AudioOperationPopup(this@PlayAudioActivity) {
                // Choice 0 opens the rename screen and choice 1 asks to delete.
                when (it) {
                    0 -> {
                        val showFileName = currentAudio?.file?.name
                        //查询显示文件名字的记录id
                        val recordList = audioViewModel?.note?.recordFiles?.filter { it.name == showFileName }?.map { it.id }
                        val intent = Intent(this@PlayAudioActivity, ModifyAudioNameActivity::class.java).apply {
                            putExtra("arg_note_key", audioViewModel?.note)
                            putExtra("key_audio_original_name", getFileName(false))
                            if (!recordList.isNullOrEmpty()) {
                                // With no match, the rename screen opens without a record id and
                                // no upload callbacks are set.
                                audioViewModel?.setUploadCallbacks(recordList.first(), currentAudio)
                                putExtra("key_audio_record_id", recordList.first())
                            }

                            putExtra("key_current_index", currentIndex)
                        }
                        startActivityForResult(intent, 18)
                    }
                    1 -> {
                        showDeleteDialog()
                    }
                }
            }
            operationPopup.showAsDropDown(toolbar)
            operationPopup.setOnDismissListener { resetMenuIcon(item) }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun resetMenuIcon(item: MenuItem) {
        item.setIcon(R.drawable.ic_menu_more_normal)
    }

    /**
     * 显示删除录音Dialog
     */
    private fun showDeleteDialog() {
        val dialog = CommonDialog.Builder()
                .setMessage(getString(R.string.delete_audio_file_tips))
                .setLeftButton(getString(R.string.cancel), DismissDialogAction)
                .setRightButton(getString(R.string.delete_note_dialog_right_button_text)) { dia ->
                    dia.dismiss()
                    popupWindow?.dismiss()

                    val showFileName = currentAudio?.file?.name

                    // Same name lookup; with no match the dialog closes without deleting. The
                    // result comes back through resultState to onDeleteResult.
                    val recordList = audioViewModel?.note?.recordFiles?.filter { it.name == showFileName }?.map { it.id }
                    if (!recordList.isNullOrEmpty()) {
                        audioViewModel?.triggerOperation7(recordList.first(), currentAudio)
                    }
                }.create()
        dialog.showIn(supportFragmentManager)
    }

    //处理删除录音的结果
    private fun onDeleteResult(resource: NetworkState?) {
        if (resource == null) {
            return
        }
        when (resource.status) {
            Status.SUCCESS -> {
                ToastUtils.show(this, getString(R.string.delete_success))
                //发送删除完成的通知
                EventBus.getDefault().post(EventMessage<Any>().apply { type = 17 })
                // The local file is deleted and the recording removed from the list; with none
                // left the screen closes, otherwise playback moves to the first remaining
                // recording.
                currentAudio?.file?.delete()
                audioRecords.remove(currentAudio!!)
                if (audioRecords.size == 0) {
                    finish()
                } else {
                    // Reset before currentAudio changes so the old player is released.
                    resetPlayback()
                    currentAudio = audioRecords[0]
                    currentIndex = 0
                    //切换到第一个录音
                    btn_audio_list.text = getFileName(true)
                    preparePlayer(currentAudio!!)
                }
            }
            else -> {
                ToastUtils.show(this, getString(R.string.toast_edit_note_delete_failed))
            }
        }
    }

    /**
     * 按播放进度定时绘制笔画
     */
    private fun updateProgress() {
        // Cancels any running draw job, then polls on Dispatchers.Default. Each pass reads the
        // position, rebuilds the queue if it moved backwards, draws due strokes with per-dot
        // delays and waits 500 ms. The loop ends only when cancelled.
        seekJob?.cancel()
        progressJob?.cancel()

        val progressJob1 = GlobalScope.launch(Dispatchers.Default) {

            while (true) {

                var curPosition = player?.currentPosition ?: 0L
                PenLogger.info("PlayAudioActivity", "curPosition:$curPosition,lastPosition:$lastPosition")
                if (curPosition >= lastPosition) {
                    doDraw(curPosition, true, this)
                } else {
                    replaceStrokesSynchronized(strokes)
                    // Page recycling is switched to Main because it touches the view.
                    withContext(Dispatchers.Main) { stroke_view.recyclePages(false) }
                    doDraw(curPosition, true, this)
                }
                lastPosition = curPosition

                delay(500)

            }
        }
        progressJob = progressJob1

    }

    @Synchronized
    private fun replaceStrokesSynchronized(list: ArrayList<PenStroke>) {
        pendingStrokes.clear()
        list.forEach { pendingStrokes.offer(it) }
    }

    /**
     * 获取音频时长，格式为mm:ss
     */
    fun formatDuration(path: String): String {
        // prepare() reads the file synchronously, and the player is released before the duration
        // in ms is formatted; 95 000 ms gives "01:35".
        val mp = MediaPlayer()
        mp.setDataSource(path)
        mp.prepare()
        val duration = mp.duration
        mp.release()
        return DateUtils.formatTimeOfDay(duration.toLong(), "mm:ss")
    }

    /**
     * 格式化时间显示为MM/dd HH:mm
     */
    fun formatDate(date: Long): String {
        return DateUtils.formatTimeCn(date, "MM/dd HH:mm")
    }

    /**
     * 笔回调，对所有的点都返回 false
     */
    private val dotFilter: (DotUnit) -> Boolean = RejectAllDotsFilter

    /**
     * The pen callback is registered on each resume with a filter that returns false for every
     * dot.
     */
    override fun onResume() {
        super.onResume()
        //注册笔回调
        PenManager.getInstance().setPenCallback(dotFilter)
    }

    /**
     * Unregisters from EventBus, releases the player, stops the draw jobs and removes the same
     * filter instance registered in onResume.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        //释放播放器
        player?.release()
        progressJob?.cancel()
        seekJob?.cancel()
        PenManager.getInstance().removePenCallback(dotFilter)
        super.onDestroy()
    }

    /**
     * 接收修改文件名称的通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRecordThread(bean: EventMessage<RecordEventBean>) {
        // Type 100001 carries a rename; the new name is stored on the record at the event's index,
        // so later getFileName calls show it.
        if (bean.type == 100001) {
            val audioFile = bean.data
            val recordFile = audioViewModel?.note?.recordFiles?.get(audioFile.index)
            recordFile?.fileName = audioFile.newName
        }
    }

    companion object {
    }
}
