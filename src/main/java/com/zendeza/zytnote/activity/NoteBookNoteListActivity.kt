/*
 * Shows the notes of one notebook, passed in as the "key_data" extra, in a paged list that
 * switches between a two-column grid and a single column. It also lets the user multi-select notes
 * to delete, label or export as a PDF or long image. While the screen is resumed, pen dots from
 * PenManager reach penDotListener, which opens a note action, looks a note up through
 * noteBookModel (searchState, then saveState, then EditNoteActivity), or opens a blank
 * EditNoteActivity. Selection lives in selectedIds, selectedNotes and each item's
 * isSelect/selectIndex, and other code resets it by calling performClick on iv_close. Export walks
 * selectedIds one note at a time through saveNoteImage, loadNoteThumbnail and bitmapCallback, and
 * then exportBatchFiles builds and shares the file.
 */
package com.zendeza.zytnote.activity

import app.account.AccountManager
import app.account.AppLogger
import app.account.GlideHelper
import app.account.KeyedTag
import app.account.NotePrefs
import app.account.ServerQueueSync
import app.adapter.NoteListAdapter2
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenInfo
import com.zendeza.lib.pen.ui.view.StrokeView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.LabelEntity
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.widget.LoadingDialog
import com.zendeza.zytnote.widget.RecyclerViewNoBugGridLayoutManager
import com.zendeza.zytnote.widget.smartrefresh.SmartRefreshLayout
import app.decoration.DividerDecoration
import app.dialog.BluetoothDialog
import app.dialog.CommonDialog
import app.dialog.SmartPenConnectDialog
import app.dialog.SmartPenConnectFailedDialog
import androidx.appcompat.app.AlertDialog
import app.download.OssFileManager
import app.pen.listener.PenListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import note.paging.NetworkState
import app.pen.PenManager
import app.popup.LabelPopup
import app.popup.SharePopup
import app.popup.SortTypePopup
import app.share.NetworkUtils
import app.share.ShareBitmapUtil
import app.util.ToastUtils
import app.util.AppUtils
import app.util.DateUtils
import com.zendeza.lib.pen.cache.FileUtils
import app.util.PermissionUtils
import app.notes.viewmodel.NoteBookViewModel
import app.notes.viewmodel.NoteEditViewModel
import app.notes.viewmodel.NoteListViewModel
import java.io.File

/**
 * 笔记本下笔记列表页面
 */
class NoteBookNoteListActivity : ToolbarActivity() {
    /**
     * Kept so handleSaveResult can dismiss it once a rename save succeeds; a new instance is built
     * each time the title is tapped.
     */
    private var renameDialog: CommonDialog? = null
    /**
     * This dialog and the next two are built on first use and the same instance is shown again
     * after that.
     */
    private var bluetoothDialog: CommonDialog? = null
    private var locationDialog: CommonDialog? = null
    private var batteryLevelDialog: CommonDialog? = null

    /**
     * Shown only after every Bluetooth permission is granted, and dismissed by onPenConnected.
     */
    private var permissionDialog: SmartPenConnectDialog? = null
    /**
     * Shown when the user taps the pen icon while a pen is already connected; dismissed in
     * onPenDisconnected.
     */
    private var bluetoothGuideDialog: BluetoothDialog? = null

    /**
     * Set from the "key_data" extra in onCreate; later code dereferences it with !!, so it must be
     * set before setupNoteList or any pen callback runs.
     */
    private var noteBook: NoteBookEntity? = null

    /**
     * Assigned in onCreate before setupNoteList, which observes its LiveData and calls setFolder
     * on it.
     */
    private lateinit var model: NoteListViewModel
    private var adapter: NoteListAdapter2? = null

    /**
     * Built with an empty NoteEntity; used for batch delete and label saves, and as the way into
     * the note database for pen colour and export lookups.
     */
    private var penViewModel: NoteEditViewModel? = null
    /**
     * Built around a new NoteBookEntity with a generated folder id; renameNoteBook swaps in the
     * real notebook before saving.
     */
    private var noteBookModel: NoteBookViewModel? = null

    /**
     * Position in selectedIds of the note now being exported; exportNotes resets it to 0 and
     * bitmapCallback advances it.
     */
    private var currentIndex = 0
    /**
     * Replaced by saveNoteImage for each exported note and invoked once by loadNoteThumbnail, with
     * the thumbnail or with null.
     */
    var bitmapCallback: ((Bitmap?) -> Unit)? = null
    private var penColorIndex: Int = 0
    private var lockDialog: AlertDialog? = null

    /**
     * True while a reload started here is in flight; the notes observer then leaves the empty view
     * alone, and only a SUCCESS from extraState sets it back to false.
     */
    private var refreshing: Boolean = false
    /**
     * Limits the "new note is not saved" toast to once per resume; onResume sets it back to true.
     */
    private var createHintShown: Boolean = true
    /**
     * Set when a pen connects before its battery level is known, so the next battery report shows
     * the connection toast.
     */
    private var penConnecting: Boolean = false
    /**
     * Set when a pen dot falls in a locked folder; while true, dots are neither looked up nor
     * enqueued. The next dot whose book passes checkBookIsInPenAble clears it.
     */
    private var suppressPenInput: Boolean = false

    /**
     * 0 means a two-column grid and any other value a single column; stored under
     * "key_note_list_show_type".
     */
    private var listShowType = 0
    /**
     * Holds 1 or 2 once showSortMenu has run; the start value comes from the cache and is passed
     * to model.setFolder.
     */
    private var sortType = 2

    /**
     * Kept in the order the notes were chosen; the note at position i is shown with selectIndex i
     * + 1.
     */
    val selectedIds = mutableListOf<String>()
    private val selectedNotes = mutableListOf<NoteEntity>()

    /**
     * Set from the last pen-down dot, its page id here and its book id (or -1) in selectedNoteId,
     * and read later by the searchState and saveState observers.
     */
    private var selectedPosition = -1
    private var selectedNoteId = -1

    /**
     * Registered with PenManager in onResume and always returns false. Only PEN_DOWN dots trigger
     * navigation or lookups, and every dot is enqueued unless input is suppressed.
     */
    private val penDotListener: (DotUnit) -> Boolean = { dotUnit ->
        if (!AppUtils.checkBookIsInPenAble(dotUnit.bookId)) {
            if (dotUnit.type == Dot.DotType.PEN_DOWN) {
                // A pen-down in the bottom area of such a book acts only when checkNotePageType
                // returns 1; any other page type does nothing here.
                if (AppUtils.checkInBottomArea(dotUnit)) {
                    val index = AppUtils.checkNotePageType(dotUnit)
                    if (index == 1) {
                        AppUtils.openNoteByType(this, "2")
                    }
                } else {
                    // The folder id stored for this pen book; if it names a folder flagged
                    // isLocked, the warning shows and later input is suppressed.
                    val dbValue = NotePrefs.getBookFolderId(dotUnit.bookId)
                    // A notebook whose bookId is -1 skips the lock check entirely.
                    if (noteBook?.bookId != -1) {
                        if (dbValue.isNotEmpty()) {
                            val lockedFolders =
                                RoomAiWriterDatabase.getInstance(this).bookDao().getFolder(dbValue)
                            if (lockedFolders.isNotEmpty() && lockedFolders[0].isLocked) {
                                showBookLockedDialog()
                                suppressPenInput = true
                            }
                        }
                    }
                    if (!suppressPenInput) {
                        // These must be set before requestSearch, because the searchState observer
                        // reads them when the result arrives.
                        selectedPosition = dotUnit.pageId
                        // When this notebook's bookId is -1, the lookup uses -1 instead of the
                        // dot's book id.
                        selectedNoteId = if (noteBook?.bookId == -1) -1 else dotUnit.bookId
                        val idList = arrayListOf(selectedNoteId)
                        noteBookModel?.requestSearch(idList)
                    }
                }
            }
        } else {
            // A dot in a pen-enabled book lifts any suppression left by an earlier locked-folder
            // dot.
            suppressPenInput = false
            // In the bottom area of a special pen book, page type 1 opens a note by type and 9
            // opens the editor; other types, and dots that are not PEN_DOWN, do nothing.
            if (AppUtils.isSpecialPenid(dotUnit.bookId)
                && AppUtils.checkInBottomArea(dotUnit)
            ) {
                if (dotUnit.type == Dot.DotType.PEN_DOWN) {
                    when (AppUtils.checkNotePageType(dotUnit)) {
                        1 -> AppUtils.openNoteByType(this)
                        9 -> AppUtils.openEditNote(this)
                        else -> {}
                    }
                }
            } else if (dotUnit.type == Dot.DotType.PEN_DOWN) {
                // Leaves multi-select mode before opening the editor, so no selection remains when
                // the user returns.
                findViewById<LinearLayout>(R.id.iv_close).performClick()
                val intent = Intent(this, EditNoteActivity::class.java)
                intent.putExtra("is_edit_state", true)
                // This is the negation of the check that chose this branch, so the editor receives
                // false here.
                intent.putExtra("key_data", !AppUtils.checkBookIsInPenAble(dotUnit.bookId))
                if (createHintShown) {
                    ToastUtils.showToast(
                        this, getString(R.string.create_new_note_dont_save)
                    )
                    createHintShown = false
                }
                startActivity(intent)
            }
        }
        if (!suppressPenInput) {
            // Every dot is forwarded, including the ones that just opened a screen, unless a
            // locked folder suppressed input.
            PenManager.getInstance().enqueueDot(dotUnit)
        }
        false
    }

    /**
     * Flips the tapped note's selection, keeps selectedIds and selectedNotes free of duplicates,
     * then renumbers the selection. For example, after picking A, B and C they show 1, 2, 3; after
     * dropping B, C shows 2.
     */
    private val selectListener: (NoteEntity, Int) -> Unit =
        { note, _ ->
            note.isSelect = !note.isSelect
            if (note.isSelect) {
                if (!selectedIds.contains(note.noteId)) {
                    selectedIds.add(note.noteId)
                }
                if (!selectedNotes.contains(note)) {
                    selectedNotes.add(note)
                }
            } else {
                if (selectedIds.contains(note.noteId)) {
                    selectedIds.remove(note.noteId)
                }
                if (selectedNotes.contains(note)) {
                    selectedNotes.remove(note)
                }
            }
            if (selectedIds.size > 0) {
                // Each selected id gets its position plus one as selectIndex, found by scanning
                // the adapter's current list.
                for (i in 0 until selectedIds.size) {
                    val id = selectedIds[i]
                    adapter?.currentList?.forEach {
                        if (it.noteId == id) {
                            it.selectIndex = i + 1
                            it.isSelect = true
                        }
                    }
                }
            }
            setBatchButtonsEnabled(selectedIds.size > 0)
            findViewById<TextView>(R.id.tv_note_num).text = if (selectedIds.size > 0) {
                getString(R.string.select_format, selectedIds.size)
            } else {
                getString(R.string.please_select_note)
            }
            adapter?.notifyDataSetChanged()
        }

    /**
     * Scrolls to the top whenever items are inserted at position 0.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // Inserts at any later position leave the scroll position unchanged.
            if (positionStart == 0) {
                findViewById<RecyclerView>(R.id.list_note).smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Request code 10000 belongs to the batch add-label screen. The returned labels are appended
     * to every selected note, each note is marked type "2" and operate 1 with a new modify time,
     * and the notes are saved. The resultState observer then clears the selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10000 && data != null) {
            val resultData: InputTitleActivity.ResultData =
                data.getSerializableExtra("arg_result_data") as InputTitleActivity.ResultData
            selectedNotes.forEach {
                (it.label as MutableList<LabelEntity>).addAll(resultData.labels as MutableList<LabelEntity>)
                it.type = "2"
                it.modifyTime = System.currentTimeMillis()
                it.operate = 1
            }
            penViewModel?.processNotes(selectedNotes)
        }
    }

    /**
     * Calls finish after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Order matters here: noteBook and the view models must exist before setupNoteList and
     * loadPenColor, which use them with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notebook_list)
        EventBus.getDefault().register(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Restores the display mode and sort order saved by toggleListType and showSortMenu.
        listShowType = AppUtils.getIntCache("key_note_list_show_type")
        sortType = AppUtils.getIntCacheWithDefault("key_list_sort_type")

        // The cast fails if the extra is missing, so a notebook must always be passed in.
        noteBook = intent.getSerializableExtra("key_data") as NoteBookEntity
        findViewById<TextView>(R.id.tv_title).text = noteBook?.folderName

        // Mode 0 uses a span of 2 and any other mode a span of 1, the same choice toggleListType
        // makes.
        findViewById<RecyclerView>(R.id.list_note).layoutManager =
            if (listShowType == 0) RecyclerViewNoBugGridLayoutManager(this, 2) else {
                RecyclerViewNoBugGridLayoutManager(this, 1)
            }
        findViewById<RecyclerView>(R.id.list_note).addItemDecoration(
            DividerDecoration(
                resources.getDrawable(
                    R.drawable.note_item_divider
                )
            )
        )
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).setOnClickListener { showRenameDialog() }

        model = ViewModelProvider(this@NoteBookNoteListActivity).get(
            NoteListViewModel::class.java
        )
        // The factory ignores modelClass and always builds a NoteEditViewModel; ViewModelProvider
        // only calls it when no instance is stored yet.
        penViewModel =
            ViewModelProvider(this@NoteBookNoteListActivity,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val note = NoteEntity("")
                        return NoteEditViewModel(note, application) as T
                    }
                }).get(NoteEditViewModel::class.java)
        noteBookModel =
            ViewModelProvider(this@NoteBookNoteListActivity,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // The generated folder id seeds only the view model's initial notebook;
                        // renameNoteBook replaces it with the notebook being shown.
                        val noteId = NoteBookViewModel.generateFolderId()
                        val note = NoteBookEntity(0, noteId)
                        return NoteBookViewModel(note, application) as T
                    }
                }).get(NoteBookViewModel::class.java)

        setupNoteList()

        loadPenColor()

        /*
         * 下拉刷新
         */
        findViewById<SmartRefreshLayout>(R.id.ptrl_container)
            .setOnRefreshListener { onRefresh() }

        /*
         * 标签图标
         */
        findViewById<AppCompatImageView>(R.id.tv_label_type).setOnClickListener {
            // Label picks are handled inside showLabelPopup; this callback only runs when the
            // popup closes.
            showLabelPopup {
                // 弹框消失时，无操作
            }
        }

        /*
         * 搜索文字
         */
        findViewById<LinearLayout>(R.id.search_view).setOnClickListener {
            // The search field and the calendar icon both open SearchActivity with key_data 2.
            this.startActivity(
                Intent(
                    this, SearchActivity::class.java
                ).putExtra("key_data", 2)
            )
        }
        /*
         * 搜索日历
         */
        findViewById<AppCompatImageView>(R.id.img_calendar).setOnClickListener {
            this.startActivity(
                Intent(
                    this, SearchActivity::class.java
                ).putExtra("key_data", 2)
            )
        }
        /*
         * 连接智能笔
         */
        findViewById<AppCompatImageView>(R.id.img_smart_pen).setOnClickListener { connectPen() }

        /*
         * 退出多选
         */
        findViewById<LinearLayout>(R.id.iv_close).setOnClickListener {
            // Exits multi-select mode by resetting the adapter, every item's flags, both bottom
            // bars and both selection lists. Other code calls performClick on this view to do the
            // same reset.
            adapter?.selectionMode = 0
            adapter?.currentList?.forEach {
                it.isSelect = false
                it.selectIndex = 0
            }
            findViewById<LinearLayout>(R.id.ll_del_container).visibility = View.GONE
            findViewById<FrameLayout>(R.id.layout_bottom_batch_operate).visibility = View.GONE
            findViewById<TextView>(R.id.tv_note_num).text =
                getString(R.string.please_select_note)
            selectedIds.clear()
            selectedNotes.clear()
            adapter?.notifyDataSetChanged()
        }

        /*
         * 分享： PDF 长图
         */
        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener { showSharePopup() }

        /*
         * 添加标签
         */
        findViewById<LinearLayout>(R.id.layout_batch_add_label).setOnClickListener {
            // The result comes back through onActivityResult with request code 10000.
            val intent = Intent(this, InputTitleActivity::class.java)
            intent.putExtra("is_batch_key", true)
            startActivityForResult(intent, 10000)
        }

        /*
         * 删除笔记（批量）
         */
        findViewById<LinearLayout>(R.id.layout_batch_delete).setOnClickListener { showDeleteDialog() }

        /*
         * 监听编辑笔记状态
         */
        penViewModel?.resultState
            ?.observe(this) {
                // Serves both batch delete and batch labelling; success in either case clears the
                // selection and leaves multi-select mode.
                when (it?.status) {
                    Status.SUCCESS -> {
                        // Only tag 2 shows the delete toast, so a labelling success ends silently.
                        if (it?.tag == 2) {
                            ToastUtils.showToast(this, getString(R.string.delete_success))
                        }
                        findViewById<TextView>(R.id.tv_note_num).text =
                            getString(R.string.please_select_note)
                        findViewById<FrameLayout>(R.id.ll_select).isSelected = false
                        setBatchButtonsEnabled(false)
                        selectedIds.clear()
                        selectedNotes.clear()
                        findViewById<LinearLayout>(R.id.iv_close).performClick()
                    }

                    Status.FAILED -> {
                        // Failures with any tag other than 2 show nothing.
                        if (it?.tag == 2) {
                            ToastUtils.showToast(
                                this,
                                getString(R.string.toast_edit_note_delete_failed)
                            )
                        }
                    }

                    else -> {}
                }
            }

        // 笔记本文件夹查询结果
        noteBookModel?.searchState?.observe(this) {
            // The tag maps book ids to folder ids. A locked folder only shows the warning;
            // otherwise the save id joins page, folder and book. For example, page 3, folder "f1"
            // and book 7 give "3-f1-7".
            if (it == null) return@observe
            val map: HashMap<Int, String> = it.tag as HashMap<Int, String>
            // map[selectedNoteId] may be null when the search returned no entry for that book.
            val folders = RoomAiWriterDatabase.getInstance(this).bookDao()
                .getFolder(map[selectedNoteId])
            if (folders.isNotEmpty() && folders[0].isLocked) {
                showBookLockedDialog()
                return@observe
            }

            val id = "$selectedPosition-${map[selectedNoteId]}-$selectedNoteId"
            noteBookModel?.requestSave(id)
        }

        // 编辑
        noteBookModel?.saveState?.observe(this) {
            // Opens the editor either way: with the found note on SUCCESS, or as a new note with
            // the once-per-resume hint otherwise.
            if (it == null) return@observe
            findViewById<LinearLayout>(R.id.iv_close).performClick()
            val intent = Intent(this, EditNoteActivity::class.java)
            intent.putExtra("is_edit_state", true)
            intent.putExtra("key_data", !AppUtils.checkBookIsInPenAble(selectedNoteId))

            val data = if (it.status == Status.SUCCESS) {
                it.tag as NoteEntity
            } else {
                null
            }

            if (data != null) {
                intent.putExtra("arg_note_bean", data)
            } else if (createHintShown) {
                ToastUtils.showToast(
                    this,
                    getString(R.string.create_new_note_dont_save)
                )
                createHintShown = false
            }
            // The book id and page index go along even when no note was found.
            intent.putExtra("key_id", selectedNoteId)
            intent.putExtra("key_index", selectedPosition)
            startActivity(intent)
        }

        noteBookModel?.resultState?.observe(this) {
            if (it == null) return@observe
            handleSaveResult(it)
        }
    }

    /**
     * Tag 5 is ignored. A success with tag 0 is handled as the rename result: the returned folder
     * id is stored for the book, the rename dialog closes and the title updates. Other successes
     * show the delete toast. Failures with a non-zero tag show the delete-failed toast, and a
     * failure with tag 0 shows a save-failed toast chosen by network state.
     */
    private fun handleSaveResult(state: NetworkState) {
        val messageRes: Int
        when (state.status) {
            Status.SUCCESS -> {
                if (state.tag as Int == 5) return
                if (state.tag as Int == 0) {
                    LoadingDialog.dismissCurrent()
                    val folderId = state.msg
                    if (folderId != null) {
                        // The folder id comes from state.msg and is stored only when it is not
                        // null.
                        NotePrefs.setBookFolderId(noteBook!!.bookId, folderId)
                    }
                    ToastUtils.showToast(this, getString(R.string.add_new_note_book_success))
                    renameDialog?.dismiss()
                    findViewById<TextView>(R.id.tv_title).text = noteBook?.folderName
                    return
                }
                messageRes = R.string.delete_success
            }

            Status.FAILED -> {
                if (state.tag as Int == 5) return
                if (state.tag as Int != 0) {
                    ToastUtils.showToast(this, getString(R.string.toast_edit_note_delete_failed))
                    LoadingDialog.dismissCurrent()
                    return
                }
                LoadingDialog.dismissCurrent()
                // Without a network connection the toast names that as the cause.
                messageRes = if (NetworkUtils.isNetworkAvailable()) {
                    R.string.toast_edit_note_save_failed
                } else {
                    R.string.toast_edit_note_save_failed_no_net
                }
            }

            else -> return
        }
        // Reached only by a success whose tag is not 0 and by a failure with tag 0.
        ToastUtils.showToast(this, getString(messageRes))
    }

    /**
     * In grid mode (0) the toggle shows the list icon, and in list mode the folder icon, the same
     * rule toggleListType uses.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_notebook_list, menu)
        val item = menu?.findItem(R.id.menu_display)
        if (listShowType == 0) {
            item?.setIcon(R.drawable.ic_show_data_type_list)
        } else {
            item?.setIcon(R.drawable.ic_show_data_type_folder)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(bean: KeyedTag) {
        // Key 110027 reloads the list for the folder id now stored for this book; key 110028
        // closes the screen.
        if (bean.key == 110027) {
            val folderId = NotePrefs.getBookFolderId(noteBook!!.bookId)
            refreshing = true
            // refreshing is set first so the notes observer does not flash the empty view during
            // the reload.
            model.setFolderId(folderId)

        } else if (bean.key == 110028) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_display -> {
                toggleListType(item)
            }

            R.id.menu_sort -> {
                showSortMenu()
            }

            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * The connect item is always hidden; the !! throws if the inflated menu lacks it.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val connectItem = menu?.findItem(R.id.menu_connect)!!
        connectItem.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The pen callbacks are registered on every resume, so this screen receives dots and
     * connection changes each time it returns to the foreground. The icon is then brought up to
     * date, and the sync queue runs.
     */
    override fun onResume() {
        super.onResume()
        createHintShown = true

        PenManager.getInstance().setPenCallback(penDotListener)
        PenManager.getInstance().setStateListener(penConnectionListener)

        updatePenIcon()

        val db = RoomAiWriterDatabase.getInstance(this)
        ServerQueueSync.getInstance().sync(this, db, true, false)
    }

    /**
     * An empty name shows a toast and keeps the dialog open; a name equal to the current title
     * only closes it; any other name is saved. On success, handleSaveResult closes the dialog.
     */
    private fun showRenameDialog() {
        if (noteBook == null) return
        val builder = CommonDialog.Builder()
            .setIcon(R.drawable.ic_folder_rename)
            .setIconTitle(getString(R.string.rename))
            .setInput(
                noteBook!!.folderName,
                true
            )
            .setLeftButton(getString(R.string.cancel)) { }
            .setRightButton(getString(R.string.btn_right_text_ok)) {
                if (TextUtils.isEmpty(it.getInputText())) {
                    ToastUtils.showToast(
                        this,
                        getString(R.string.input_note_book_name)
                    )
                } else if (findViewById<TextView>(R.id.tv_title).text.toString() == it.getInputText()) {
                    it.dismiss()
                } else {
                    renameNoteBook(it.getInputText())
                }
            }
        renameDialog = builder.build()
        renameDialog?.showIn(supportFragmentManager)
    }

    /**
     * Updates the in-memory notebook first, so the title set by handleSaveResult shows the new
     * name. The modify time is stored as a string of epoch milliseconds.
     */
    private fun renameNoteBook(folderName: String) {
        noteBook?.folderName = folderName
        noteBook?.modifyTime = "" + System.currentTimeMillis()
        LoadingDialog.show(
            this@NoteBookNoteListActivity, 0,
            this.getString(R.string.label_edit_note_saving)
        )
        noteBookModel?.noteBook = noteBook!!
        noteBookModel?.triggerOperation0()
    }

    /**
     * Created on first use, then the same instance is shown after every failed connection.
     */
    private val connectFailedDialog: SmartPenConnectFailedDialog by lazy { SmartPenConnectFailedDialog() }

    /**
     * Callbacks may arrive off the main thread, so each one moves its work onto it with
     * runOnUiThread. onConnecting is ignored.
     */
    private val penConnectionListener = object : PenListener {
        override fun onConnectFailed() {
            runOnUiThread { onRecordingStopped() }
        }

        override fun onConnecting(mac: String) {
        }

        override fun onDisconnected() {
            runOnUiThread { onPenDisconnected() }
        }

        override fun onConnected(penInfo: PenInfo) {
            runOnUiThread { onPenConnected() }
        }

        override fun onBatteryChanged(level: Int, charging: Boolean) {
            runOnUiThread { onBatteryReport(level, charging) }
        }
    }

    /**
     * With no Bluetooth adapter the toast says the pen disconnected; with Bluetooth turned off
     * only the Bluetooth dialog shows; otherwise the disconnect toast shows.
     */
    private fun onPenDisconnected() {
        bluetoothGuideDialog?.dismiss()
        updatePenIcon()
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        val messageRes = if (defaultAdapter == null) {
            R.string.smart_pen_disconnected
        } else {
            if (!defaultAdapter.isEnabled) {
                showBluetoothDisabledDialog()
                return
            }
            R.string.smart_pen_disconnect
        }
        ToastUtils.showToast(this, getString(messageRes))
    }

    /**
     * A battery level of 0 defers the connection toast: penConnecting is set and a level is
     * requested, and onBatteryReport shows the toast. The icon and permission dialog are updated
     * only when pen info is available.
     */
    private fun onPenConnected() {
        LoadingDialog.dismissCurrent()
        val penInfo = PenManager.getInstance().getPenInfo()
        if (penInfo != null) {
            if (penInfo.batteryLevel == 0) {
                penConnecting = true
                PenManager.getInstance().requestBatteryLevel()
            } else {
                val text = String.format(
                    getString(R.string.smart_pen_connect_ok_batter_left),
                    "${penInfo.batteryLevel}%"
                )
                ToastUtils.showToast(this, text)
            }
            updatePenIcon()
            permissionDialog?.dismiss()
        }
    }

    private fun onRecordingStopped() {
        LoadingDialog.dismissCurrent()
        connectFailedDialog.showIn(supportFragmentManager)
    }

    /**
     * Only the first report after a deferred connect shows the connection toast, which takes its
     * level from the pen info rather than the level argument. Any report below 10, for example 9,
     * also opens the low-battery dialog.
     */
    private fun onBatteryReport(level: Int, charging: Boolean) {
        if (penConnecting) {
            penConnecting = false
            val penInfo = PenManager.getInstance().getPenInfo()
            if (penInfo != null) {
                val text = if (charging) {
                    getString(R.string.smart_pen_connect_ok_batter_left_charging)
                } else {
                    String.format(
                        getString(R.string.smart_pen_connect_ok_batter_left),
                        "${penInfo.batteryLevel}%"
                    )
                }
                ToastUtils.showToast(this, text)
            }
        }
        if (level < 10) {
            showBatteryLevelDialog()
        }
    }

    /**
     * Leaves multi-select mode first. If a sync is running the spinner stops and nothing reloads;
     * otherwise the reload runs, and the observers stop the spinner when data arrives.
     */
    private fun onRefresh() {
        findViewById<LinearLayout>(R.id.iv_close).performClick()
        val serverQueueSync: ServerQueueSync = ServerQueueSync.getInstance()
        val roomAiWriterDatabase =
            RoomAiWriterDatabase.getInstance(
                this
            )
        if (serverQueueSync.isSyncing(
                roomAiWriterDatabase
            )
        ) {
            findViewById<SmartRefreshLayout>(R.id.ptrl_container).finishRefresh()
            return
        }
        refreshing = true
        model.reload()
    }

    /**
     * The adapter callback enters selection mode only from mode 0: both bottom bars appear with
     * the batch buttons disabled until a note is picked. Item taps in that mode go to
     * selectListener.
     */
    private fun setupNoteList() {
        adapter = NoteListAdapter2(
            this,
            GlideHelper.with(this),
            listShowType,
            0, { listAdapter ->
                if (listAdapter.selectionMode == 0) {
                    findViewById<LinearLayout>(R.id.ll_del_container).visibility =
                        View.VISIBLE
                    findViewById<FrameLayout>(R.id.layout_bottom_batch_operate).visibility =
                        View.VISIBLE
                    setBatchButtonsEnabled(false)
                    listAdapter.selectionMode = 1
                    listAdapter.notifyDataSetChanged()
                }
            },
            selectListener
        )

        val recyclerView = findViewById<RecyclerView>(R.id.list_note)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter!!.setHasStableIds(true)
        recyclerView.setItemViewCacheSize(20)
        recyclerView.adapter = adapter
        adapter!!.registerAdapterDataObserver(adapterDataObserver)

        // While refreshing, the empty view is left to the extraState observer, so a transient
        // empty list during reload does not show it.
        model.notes.observe(this) { pagedList ->
            AppLogger.logError("Milo", "NotebookNoteList pagedList: $pagedList")

            if (!refreshing) {
                findViewById<View>(R.id.empty_view).visibility =
                    if (pagedList == null || pagedList.isEmpty()) View.VISIBLE else View.GONE
                // An empty page also hides both batch bars, because nothing is left to select.
                if (pagedList != null && pagedList.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_del_container).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layout_bottom_batch_operate).visibility =
                        View.GONE
                }
            }
            adapter!!.submitList(pagedList)
            findViewById<SmartRefreshLayout>(R.id.ptrl_container).finishRefresh()
        }

        // Starts loading this notebook's notes with the saved sort order.
        model.setFolder(0, noteBook!!.folderId, noteBook!!.bookId, sortType)
        model.extraState
            .observe(this) { refreshState ->
                AppLogger.logWarn("Milo", "refreshState.observe: $refreshState")
                // A tag of 0 shows the empty view and hides the batch bars. Only SUCCESS clears
                // refreshing, but the spinner stops on every state.
                if (refreshState.status == Status.SUCCESS) {
                    findViewById<View>(R.id.empty_view).visibility =
                        if ((refreshState.tag as Int) == 0) View.VISIBLE else View.GONE
                    if ((refreshState.tag as Int) == 0) {
                        findViewById<LinearLayout>(R.id.ll_del_container).visibility =
                            View.GONE
                        findViewById<FrameLayout>(R.id.layout_bottom_batch_operate).visibility =
                            View.GONE
                    }
                    refreshing = false
                }
                findViewById<SmartRefreshLayout>(R.id.ptrl_container).finishRefresh()
            }
    }

    /**
     * Requires a pen attribute row for the current user; the !! throws when there is none.
     */
    private fun loadPenColor() {
        penColorIndex = penViewModel?.noteRepository!!.database
            .penAttributeDao()
            .getPenAttributeByUserId(AccountManager.getUid())!!
            .penColorIndex
    }

    /**
     * With no pen connected this starts the permission and connection flow; with one connected it
     * shows the Bluetooth guide dialog.
     */
    private fun connectPen() {
        val isNeo = PenManager.getInstance().isPenConnected()
        if (!isNeo) {
            requestBlePermission()
            return
        }

        bluetoothGuideDialog = BluetoothDialog().apply {
            showIn(supportFragmentManager)
        }
    }

    private fun updatePenIcon() {
        findViewById<AppCompatImageView>(R.id.img_smart_pen)
            .setImageResource(if (PenManager.getInstance().isPenConnected())
                R.drawable.ic_smart_pen_connect else R.drawable.ic_smart_pen_unconnected)
    }

    /**
     * Checks run in order: no Bluetooth adapter, Bluetooth off, GPS off, then runtime permissions.
     * Each failing check stops the flow with its own toast or dialog.
     */
    private fun requestBlePermission() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            ToastUtils.showToast(
                this,
                getString(R.string.not_support_bluetooth)
            )
            return
        }

        if (!adapter.isEnabled) {
            showBluetoothDisabledDialog()
            return
        }

        if (!isGpsEnabled()) {
            showLocationDisabledDialog()
            return
        }

        XXPermissions.with(this).permission(PermissionUtils.bluetoothPermissions)
            .interceptor(
                PermissionUtils.PermissionDescriptionInterceptor(
                    getString(R.string.common_permission_get_ble_message)
                )
            )
            .request(
                object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        // If only some permissions are granted, nothing further happens.
                        if (all) {
                            permissionDialog = SmartPenConnectDialog()
                            permissionDialog?.showIn(supportFragmentManager)
                        }
                    }

                    // If the permissions were denied permanently, a dialog offers the system
                    // permission page; otherwise only a toast shows.
                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        // A permanent denial offers to open the system permission page; any other
                        // denial only shows a toast.
                        if (never) {
                            CommonDialog.Builder()
                                .setMessage(
                                    getString(
                                        R.string.need_position_authority_real
                                    )
                                )
                                .setLeftButton(
                                    getString(
                                        R.string.cancel
                                    )
                                ) {}
                                .setRightButton(getString(R.string.btn_right_text_ok)) {
                                    XXPermissions.startPermissionActivity(
                                        this@NoteBookNoteListActivity,
                                        permissions
                                    )
                                    it.dismiss()
                                }
                                .build()
                                .showIn(supportFragmentManager)
                        } else {
                            ToastUtils.showToast(
                                this@NoteBookNoteListActivity,
                                getString(
                                    R.string.need_position_authority_real
                                )
                            )
                        }
                    }
                }
            )
    }

    private fun showBluetoothDisabledDialog() {
        if (bluetoothDialog == null) {
            bluetoothDialog = CommonDialog.Builder()
                .setTitle(getString(R.string.smart_pen_connect_fail_title))
                .setMessage(getString(R.string.smart_pen_connect_bluetooth_close_tip))
                .setRightButton(getString(R.string.btn_right_text_ok)) {
                    // NEW_TASK is set on the settings intent before it is started.
                    val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    it.dismiss()
                }
                .build()
        }
        bluetoothDialog?.showIn(supportFragmentManager)
    }

    /**
     * Built once with a single OK button that dismisses it, then shown again on each locked-folder
     * hit.
     */
    private fun showBookLockedDialog() {
        if (lockDialog == null) {
            lockDialog = AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.book_lock_write_tip)
                .setCancelable(true)
                .setPositiveButton(R.string.btn_right_text_ok) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                }.create()
        }
        lockDialog?.show()
    }

    private fun showLocationDisabledDialog() {
        if (locationDialog == null) {
            locationDialog = CommonDialog.Builder()
                .setTitle(getString(R.string.smart_pen_connect_fail_title))
                .setMessage(getString(R.string.smart_pen_connect_location_close_tip))
                .setRightButton(getString(R.string.btn_right_text_ok)) {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    it.dismiss()
                }
                .build()
        }
        locationDialog?.showIn(supportFragmentManager)
    }

    /**
     * The right button's callback is empty.
     */
    private fun showBatteryLevelDialog() {
        if (batteryLevelDialog == null) {
            batteryLevelDialog = CommonDialog.Builder()
                .setMessage(getString(R.string.smart_pen_batter_level_tip))
                .setLeftButton(getString(R.string.cancel)) { }
                .setRightButton(getString(R.string.btn_right_text_ok)) {
                }
                .build()
        }
        batteryLevelDialog?.showIn(supportFragmentManager)
    }

    /**
     * Only the GPS provider is checked, so location served by the network provider alone still
     * counts as off.
     */
    private fun isGpsEnabled(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Confirming with an empty selection only closes the dialog. Otherwise the delete result
     * arrives through resultState with tag 2.
     */
    private fun showDeleteDialog() {
        CommonDialog.Builder()
            .setMessage(getString(R.string.delete_note_dialog_confirm_tips))
            .setLeftButton(getString(R.string.cancel)) { }
            .setRightButton(getString(R.string.delete_note_dialog_right_button_text)) {
                if (selectedIds.isNotEmpty()) {
                    penViewModel?.processNoteIds(selectedIds)
                }
                it.dismiss()
            }.build()
            .showIn(supportFragmentManager)
    }

    /**
     * Choosing a label opens SearchActivity filtered by that label; onDismiss runs whenever the
     * popup closes.
     */
    private fun showLabelPopup(onDismiss: () -> Unit) {
        val popup = LabelPopup(this) { labelEntity ->
            val intent = Intent(this, SearchActivity::class.java)
            intent.putExtra("key_data", 2)
            intent.putExtra("originalLabel", labelEntity)
            startActivity(intent)
        }
        popup.setOnDismissListener {
            onDismiss()
        }
        popup.showAsDropDown(findViewById<AppCompatImageView>(R.id.tv_label_type))
    }

    /**
     * Popup type 1 exports as PDF (share type 2) and type 3 as a long image (share type 3). Other
     * types return early and leave the popup open. The current time becomes the file title.
     */
    private fun showSharePopup() {
        SharePopup(this, mutableListOf(0, 1, 0, 1, 0)) shareCallback@{ window, type ->
            var shareType = 2
            when (type) {
                1 -> shareType = 2
                3 -> shareType = 3
                else -> return@shareCallback
            }
            exportNotes(shareType, DateUtils.getCurrentTime().toString())
            window.dismiss()
        }.showAtLocation(findViewById<LinearLayout>(R.id.ll_share), Gravity.START, 0, 0)
    }

    /**
     * Flips between the two modes, saves the choice, and swaps the icon, layout manager and
     * adapter style together. For example, 0 becomes 1 with a single column and the folder icon.
     */
    private fun toggleListType(item: MenuItem) {
        listShowType = if (listShowType == 0) 1 else 0
        AppUtils.setIntCache("key_note_list_show_type", listShowType)

        val layoutManager = if (listShowType == 0) {
            item.setIcon(R.drawable.ic_show_data_type_list)
            RecyclerViewNoBugGridLayoutManager(this, 2)
        } else {
            item.setIcon(R.drawable.ic_show_data_type_folder)
            RecyclerViewNoBugGridLayoutManager(this, 1)
        }
        findViewById<RecyclerView>(R.id.list_note).layoutManager = layoutManager
        adapter!!.setLayoutStyle(listShowType)
    }

    /**
     * Popup choice 0 sets sortType to 1 and choice 1 sets it to 2; any other choice keeps the old
     * value but still saves it and reloads.
     */
    private fun showSortMenu() {
        SortTypePopup(this, sortType) { type ->
            when (type) {
                0 -> sortType = 1
                1 -> sortType = 2
            }
            AppUtils.setIntCache("key_list_sort_type", sortType)
            refreshing = true
            model.setSortOrder(sortType)
        }.showAtLocation(findViewById<Toolbar>(R.id.toolbar), Gravity.START, 0, 0)
    }

    /**
     * isEnabled controls whether the three buttons respond to taps; isSelected switches the icons
     * and labels to their selected state.
     */
    private fun setBatchButtonsEnabled(enabled: Boolean) {
        findViewById<LinearLayout>(R.id.ll_share).isEnabled = enabled
        findViewById<LinearLayout>(R.id.layout_batch_delete).isEnabled = enabled
        findViewById<LinearLayout>(R.id.layout_batch_add_label).isEnabled = enabled

        findViewById<AppCompatImageView>(R.id.img_batch_note_add_label).isSelected = enabled
        findViewById<AppCompatTextView>(R.id.tv_batch_add_label).isSelected = enabled

        findViewById<AppCompatImageView>(R.id.img_batch_note_delete).isSelected = enabled
        findViewById<AppCompatTextView>(R.id.tv_batch_delete).isSelected = enabled
    }

    /**
     * Clears leftover images from earlier exports and restarts at index 0. With nothing selected,
     * no loading dialog appears and nothing is exported.
     */
    private fun exportNotes(shareType: Int, title: String?) {
        val file = File(ShareBitmapUtil.batchShareDir)
        if (file.exists()) {
            FileUtils.clearDirectory(file)
        }
        currentIndex = 0
        if (selectedIds.size > 0) {
            LoadingDialog.show(
                this, 0,
                this.getString(R.string.view_loading)
            )
            saveNoteImage(shareType, title)
        }
    }

    /**
     * Processes one selected note per call; its bitmapCallback saves that note's image, advances
     * currentIndex and calls this method again. With three ids, indices 0, 1 and 2 are saved, and
     * index 3 moves on to exportBatchFiles. getNote(id)[0] throws if the id has no row.
     */
    private fun saveNoteImage(shareType: Int, editTitle: String?) {
        if (currentIndex < selectedIds.size) {
            val id = selectedIds[currentIndex]
            val note: NoteEntity =
                penViewModel?.noteRepository!!.database.noteDao().getNote(id)[0]

            // With no thumbnail, the image is drawn at the stroke view's size, and only once that
            // view is measured; otherwise no file is written for this note but the export
            // continues.
            bitmapCallback = { shareBitmap ->
                if (shareBitmap == null) {
                    val strokeView = findViewById<StrokeView>(R.id.stroke_view)
                    if (strokeView.width > 0 && strokeView.height > 0) {
                        ShareBitmapUtil.saveShareBitmap(
                            this,
                            shareBitmap,
                            null,
                            note.noteId,
                            shareType,
                            strokeView.width,
                            strokeView.height,
                            currentIndex
                        )
                    }
                } else {
                    ShareBitmapUtil.saveBitmapForShare(
                        this,
                        shareBitmap,
                        null,
                        note.noteId,
                        shareType,
                        currentIndex
                    )
                }
                currentIndex++
                saveNoteImage(shareType, editTitle)
            }
            // Must run after bitmapCallback is assigned, because it invokes the callback,
            // sometimes at once.
            loadNoteThumbnail(note)
        } else {
            exportBatchFiles(shareType, editTitle)
        }
    }

    /**
     * Only share types 2 and 3 are handled, and the loading dialog closes on every path through
     * them. Files are listed sorted and then reversed: a sorted a, b, c gives the paths c, b, a.
     * The temp directory is emptied after sharing.
     */
    private fun exportBatchFiles(shareType: Int, editTitle: String?) {
        if (shareType == 2 || shareType == 3) {
            val dir = File(ShareBitmapUtil.batchShareDir)
            if (dir.exists()) {
                val files = dir.list()
                if (files.isNotEmpty()) {
                    val paths = ArrayList<String>()
                    val sortedFiles = FileUtils.listFilesSorted(ShareBitmapUtil.batchShareDir)
                    for (n in sortedFiles.indices) {
                        paths.add(sortedFiles[sortedFiles.size - 1 - n].absolutePath)
                    }
                    if (shareType == 2) {
                        val success = ShareBitmapUtil.createNamedPdf(this, paths, editTitle)
                        if (success) {
                            // The file is looked up by the title passed to createNamedPdf, in the
                            // PDF directory.
                            shareFile(ShareBitmapUtil.pdfDir + editTitle + ".pdf", "application/pdf")
                        }
                    } else {
                        val success = ShareBitmapUtil.saveLongPicture(this, paths, editTitle)
                        if (success) {
                            // The long image is looked up by the title plus a "_longPic" suffix,
                            // in the share directory.
                            shareFile(ShareBitmapUtil.shareDir + editTitle + "_longPic" + ".jpg", "image/jpg")
                        }
                    }
                    LoadingDialog.dismissCurrent()
                    val file = File(ShareBitmapUtil.batchShareDir)
                    if (file.exists()) {
                        FileUtils.clearDirectory(file)
                    }
                    return
                }
            }
            // Reached when the temp directory is missing or empty, so no file is shared.
            LoadingDialog.dismissCurrent()
        }
    }

    /**
     * An empty or null path is skipped without notice.
     */
    private fun shareFile(path: String?, mimeType: String?) {
        if (!TextUtils.isEmpty(path)) {
            FileUtils.shareFile(this, path, mimeType)
        }
    }

    /**
     * With a preview URL, the preview is fetched through a signed URL and loaded by Glide, and the
     * callback gets the bitmap or null on failure. Without a preview or URL, the callback gets
     * null at once.
     */
    private fun loadNoteThumbnail(note: NoteEntity) {
        if (note.imageFiles?.preview != null) {
            val previewUrl = note.imageFiles?.preview!!.fileUrl
            if (!TextUtils.isEmpty(previewUrl)) {
                val previewName = note.imageFiles?.preview!!.objectKey
                // A time-based signature gives every load its own Glide cache key, so a cached
                // bitmap from an earlier request is not reused.
                OssFileManager.getInstance().getSignedUrl(
                    previewUrl,
                    previewName
                ) { path ->
                    GlideHelper.with(this@NoteBookNoteListActivity)
                        .asBitmap()
                        .load(path)
                        .signature(ObjectKey(System.currentTimeMillis()))
                        .placeholder(R.mipmap.ic_default_thumbnail)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                bitmapCallback?.invoke(resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                bitmapCallback?.invoke(null)
                            }

                            // Nothing holds the bitmap after delivery, so clearing needs no work.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
                }
            } else if (bitmapCallback != null) {
                bitmapCallback?.invoke(null)
                return
            }
        } else if (bitmapCallback != null) {
            bitmapCallback?.invoke(null)
            return
        }
    }
}
