/*
 * Receives a pen's stored offline dots, groups them, saves them as notebook pages and shows the
 * result. The pen listener passes each dot to OfflineDataViewModel. At full progress,
 * saveOfflineData saves all pages; if its callback gets false, the pages are listed by type. The
 * create button then collects book ids and NoteBookViewModel searches them. Its result map goes
 * back to OfflineDataViewModel to save, and success posts to a handler that closes the screen.
 * Application-wide login, page and stroke settings are set when that flow starts and reset on
 * failure and on destroy.
 */
package com.zendeza.zytnote.activity

import app.adapter.OfflineDataAdapter2
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.model.OfflineDataBean
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.bean.NoteBookEntity
import app.account.AppLogger
import app.dialog.CommonDialog
import group.OfflineDataGroup
import kotlinx.android.synthetic.main.activity_offline_data.*
import app.pen.listener.OfflineDataListener
import app.pen.PenManager
import app.util.ToastUtils
import app.util.AppUtils
import app.notes.viewmodel.NoteBookViewModel
import app.notes.viewmodel.OfflineDataViewModel

class OfflineDataActivity : ToolbarActivity() {

    private lateinit var viewModel: OfflineDataViewModel
    private var bookViewModel: NoteBookViewModel? = null
    /**
     * Set to true only after the save succeeds; while it is false the exit dialog discards the
     * offline data.
     */
    private var dataSaved: Boolean? = false
    /**
     * Marks that a special-pen dot was stored since the last bottom-area divider; a divider
     * advances pendingDotCount only when this is set.
     */
    private var hasPendingDots = false
    private var uploading = false
    /**
     * Group number passed as the book id for special-pen dots; it starts at 0 and rises by one for
     * each divider that follows written dots.
     */
    private var pendingDotCount = 0
    /**
     * Registered as the pen callback while this screen is open. It shows the uploading notice at
     * most once, since nothing here clears the flag, and it returns false for every dot.
     */
    private val dotClickHandler: (DotUnit) -> Boolean = {
        if (!uploading) {
            ToastUtils.showInfo(this, getString(R.string.offline_data_uploading))
            uploading = true
        }
        false
    }
    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * activity, and the success path finishes the screen from that queue.
     */
    private val saveHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            ToastUtils.showMessage(this@OfflineDataActivity, getString(R.string.toast_offline_data_saved))
            loading_view.visibility = View.GONE
            finish()
        }
    }
    private val loadListener = object : OfflineDataListener {
        override fun onOfflineDotReceived(dot: DotUnit) {
            // Each dot's action type is forced to 0 before it is stored, whatever it was when read
            // from the pen.
            dot.actionType = 0
            // For special pens, bottom-area dots act as dividers and are never stored, while other
            // dots get the current group number. Example: two body dots go into group 0. A type-0
            // bottom dot then raises the count to 1, a second bottom dot leaves it at 1, and the
            // next body dots go into group 1.
            val special = AppUtils.isSpecialPenid(dot.bookId)
            val bookId = if (special) {
                if (AppUtils.checkInBottomArea(dot)) {
                    if (AppUtils.checkNotePageType(dot) == 0) {
                        if (hasPendingDots) pendingDotCount++
                        hasPendingDots = false
                    }
                    return
                } else {
                    hasPendingDots = true
                    pendingDotCount
                }
            } else 0
            viewModel.addDot(dot, bookId)
        }

        override fun onOfflineProgress(percent: Int) {
            tv_load_dialog.text = if (percent < 100) {
                getString(R.string.label_offline_data_load_progress, percent)
            } else {
                getString(R.string.label_offline_data_drawing)
            }
            // The isSaving check keeps a repeated 100 percent report from starting a second save
            // while one is marked as running.
            if (percent == 100 && !viewModel.isSaving) {
                saveOfflineData()
            }
        }

        override fun onOfflineCount(code: Int) {
        }
    }

    companion object {

        private val TAG = OfflineDataActivity::class.java.simpleName
    }

    private fun showExitDialog() {
        CommonDialog.Builder()
            .setMessage(getString(R.string.offline_exit_dialog_message))
            .setLeftButton(getString(R.string.cancel)) { it.dismiss() }
            .setRightButton(getString(R.string.offline_exit_dialog_right_button_text)) {
                // Unsaved offline data is discarded before the screen closes; after a successful
                // save it is kept.
                if (!dataSaved!!) {
                    viewModel.discardOfflineData()
                }
                it.dismiss()
                finish()
            }.create().showIn(supportFragmentManager)
    }

    private fun initView() {
        setSupportActionBar(toolbar as Toolbar?)
        offline_grid.layoutManager = LinearLayoutManager(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.setNavigationOnClickListener { showExitDialog() }
        btn_create_new.setOnClickListener {
            // Sets the shared application state for the save flow before the book-id search
            // starts; the FAILED branch and onDestroy reset it.
            MyApplication.instance.loginPending = true
            MyApplication.instance.pageIndex = 0
            MyApplication.instance.strokeWidth = 0

            loadBookIds()
        }
        // A successful search carries in its tag a map from int keys to strings, which is passed
        // on as the save request; any other state only hides the loading view.
        bookViewModel?.searchState?.observe(this, Observer {
            if (it != null && it.status == Status.SUCCESS) {
                viewModel.requestSave(it.tag as java.util.HashMap<Int, String>)
            } else {
                loading_view.visibility = View.GONE
            }
        })
        viewModel.saveResult.observe(this, Observer {
            // RUNNING shows the loader with progress text. FAILED hides it and undoes the shared
            // state set by the create button. SUCCESS marks the data saved and posts to
            // saveHandler, which shows a toast and finishes.
            when (it?.status) {
                Status.RUNNING -> {
                    if (loading_view.visibility == View.GONE) {
                        loading_view.visibility = View.VISIBLE
                    }
                    tv_load_dialog.text = getString(R.string.offline_data_upload_progress, it.msg)
                }
                Status.FAILED -> {
                    ToastUtils.showMessage(this, getString(R.string.refresh_fail))
                    loading_view.visibility = View.GONE
                    MyApplication.instance.loginPending = false
                    MyApplication.instance.pageIndex = 0
                    MyApplication.instance.strokeWidth = 0
                }
                Status.SUCCESS -> {
                    dataSaved = true
                    val msg = saveHandler.obtainMessage()
                    msg.what = 0
                    saveHandler.sendMessage(msg)
                }
                else -> {
                }
            }
        })
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_data)
        // Both view models must exist before initView, which observes their LiveData.
        viewModel = ViewModelProvider(this).get(OfflineDataViewModel::class.java)
        // A new notebook entity with a generated folder id backs the search-and-save view model.
        val entity = NoteBookEntity(0, NoteBookViewModel.generateFolderId())
        bookViewModel = ViewModelProvider(this, NoteBookViewModelFactory(entity, this)).get(NoteBookViewModel::class.java)
        initView()

        PenManager.getInstance().setPenCallback(dotClickHandler)
        PenManager.getInstance().setOfflineListener(loadListener)
        // Collection stays stopped while the offline transfer runs and is restarted in
        // saveOfflineData.
        PenManager.getInstance().stopCollecting()
    }

    override fun onDestroy() {
        // Both pen hooks are removed so the pen manager stops calling into this destroyed
        // activity.
        PenManager.getInstance().removePenCallback(dotClickHandler)
        PenManager.getInstance().setOfflineListener(null)
        loading_view.visibility = View.GONE
        MyApplication.instance.loginPending = false
        MyApplication.instance.pageIndex = 0
        MyApplication.instance.strokeWidth = 0
        super.onDestroy()
    }

    private fun saveOfflineData() {
        // Resets the group counter so that a later load numbers special-pen dots from 0 again.
        pendingDotCount = 0
        hasPendingDots = false
        viewModel.setSaving(true)
        PenManager.getInstance().startCollecting()
        viewModel.saveAllPages {
            AppLogger.logInfo("_offline", "all data saved.===========================")
            // On true only the loader is hidden. On false the loaded pages are grouped and listed,
            // and the create button is enabled.
            if (it) {
                loading_view.visibility = View.GONE
            } else {
                val srcList = groupPagesByPadType(viewModel.offlineData)
                offline_grid.adapter = OfflineDataAdapter2(srcList, this)
                loading_view.visibility = View.GONE
                btn_create_new.isEnabled = true
            }
        }
    }

    /**
     * Splits pages into at most two groups: pad pages, as type 0, and all others. The other group
     * takes its type from its first page: 1 if that book id is 1000, else 2. That group comes
     * first, followed by the pad pages sorted by page id, highest first. Example: book 1000, pad
     * page 3, book 5, pad page 7 gives [type 1: 1000, 5] then [type 0: page 7, page 3]. An empty
     * list gives an empty result.
     */
    private fun groupPagesByPadType(srcList: ArrayList<OfflineDataBean>): ArrayList<OfflineDataGroup> {
        val retList = ArrayList<OfflineDataGroup>()
        var padGroup: OfflineDataGroup? = null
        var noteGroup: OfflineDataGroup? = null
        var padList: ArrayList<OfflineDataBean>? = null
        var noteList: ArrayList<OfflineDataBean>? = null
        srcList.forEach {
            if (AppUtils.checkBookIsInPenAble(it.bookId)) {
                if (padList == null) {
                    padList = ArrayList()
                    padGroup = OfflineDataGroup(0, padList)
                }
                padList?.add(it)
            } else {
                if (noteList == null) {
                    noteList = ArrayList()
                    noteGroup = OfflineDataGroup(if (it.bookId == 1000) 1 else 2, noteList)
                }
                noteList?.add(it)
            }
        }
        noteGroup?.let { retList.add(it) }
        padGroup?.let {
            it.mList.sortByDescending { bean -> bean.pageId }
            retList.add(it)
        }
        return retList
    }

    private fun loadBookIds() {
        // Collects each non-pad book id once, in order of first appearance; an empty list is still
        // sent to the search.
        val list = viewModel.offlineData
        val bookIds = ArrayList<Int>()
        list.forEach {
            if (!bookIds.contains(it.bookId) && !AppUtils.checkBookIsInPenAble(it.bookId)) {
                bookIds.add(it.bookId)
            }
        }
        bookViewModel?.requestSearch(bookIds)
    }
}
