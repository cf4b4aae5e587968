/*
 * Displays the user's notes as a paged grid or list, lets the user pick several of them for batch
 * delete, labelling or export, and reacts to live smart-pen input. Pen dots arrive through
 * penDotListener. It either starts a blank EditNoteActivity or records bookId and pageId and asks
 * bookViewModel to search. The searchState, saveState and resultState observers carry that flow on
 * into onMoveResult, onEditResult and onDeleteResult. selectedIds and selectedNotes hold the
 * current selection and change together. Export walks selectedIds one note at a time through
 * position and bitmapCallback before it builds the shared file.
 */
package com.zendeza.zytnote.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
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
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.account.AccountManager
import app.account.GlideHelper
import app.account.KeyedTag
import app.account.NotePrefs
import app.account.ServerQueueSync
import app.adapter.NoteListAdapter2
import app.pen.listener.PenListener
import app.decoration.DividerDecoration
import app.dialog.AlertDialog
import app.dialog.BluetoothDialog
import app.dialog.CommonDialog
import app.dialog.SmartPenConnectDialog
import app.dialog.SmartPenConnectFailedDialog
import app.download.OssFileManager
import app.notes.viewmodel.NoteBookViewModel
import app.notes.viewmodel.NoteEditViewModel
import app.notes.viewmodel.NoteListViewModel
import app.pen.PenManager
import app.popup.LabelPopup
import app.popup.SharePopup
import app.share.ShareBitmapUtil
import app.util.ToastUtils
import app.util.AppUtils
import app.util.DateUtils
import com.zendeza.lib.pen.cache.FileUtils
import app.util.PermissionUtils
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
import note.paging.NetworkState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Registers with EventBus in onCreate and unregisters only in onDestroy, so onMessageEvent also
 * runs while the screen is paused. The pen listeners, in contrast, are attached again in every
 * onResume.
 */
class PadNoteListActivity : ToolbarActivity() {

    companion object {
        /**
         * Cache key under which showType is stored through AppUtils. onCreate reads it and
         * toggleShowType writes it.
         */
        private const val KEY_LIST_SHOW_TYPE = "key_note_list_show_type"
    }

    /**
     * Set in onConnected when the pen reports a battery level of 0 and is polled again. The next
     * onBatteryChanged then shows the connect toast once and clears the flag.
     */
    private var penConnecting = false
    private lateinit var model: NoteListViewModel
    /**
     * Note ids in the order they were picked. The position of an id here plus one becomes that
     * note's selectIndex badge, so the order matters.
     */
    var selectedIds: MutableList<String> = ArrayList()
        private set
    private var batteryDialog: CommonDialog? = null
    private var adapter: NoteListAdapter2? = null
    private var noteViewModel: NoteEditViewModel? = null
    private var bookViewModel: NoteBookViewModel? = null
    /**
     * Index into selectedIds of the next note to export. exportNotes resets it to 0 and each
     * bitmapCallback run advances it by one.
     */
    private var position = 0
    /**
     * Holds only the callback for the note currently being exported. exportPage replaces it for
     * every note, and loadThumbnail invokes it with the loaded bitmap or with null.
     */
    private var bitmapCallback: ((Bitmap?) -> Unit)? = null
    /**
     * 0 means a two-column grid and 1 means a single column. The same mapping is used in onCreate,
     * onCreateOptionsMenu and toggleShowType.
     */
    private var showType = 0
    private var penColorIndex = 0
    private var lockDialog: AlertDialog? = null
    /**
     * pageId and bookId keep -1 until the first pen-down dot that reaches the folder branch. They
     * are set just before requestSearch and read again when the search and save results come back.
     */
    private var pageId = -1
    private var bookId = -1
    /**
     * Sort argument passed to model.setFolder when the list is first loaded.
     */
    private var sortOrder = 1
    /**
     * When true, the current dot is not handed to PenManager.enqueueDot. Only the locked-folder
     * check sets it to true.
     */
    private var dotHandled = false
    /**
     * Makes the "new note is not saved" toast appear at most once between two onResume calls,
     * which reset it to true.
     */
    private var showCreateHint = true
    private var connectDialog: SmartPenConnectDialog? = null
    private var bleDialog: BluetoothDialog? = null
    /**
     * Entities that mirror selectedIds. onActivityResult adds the chosen labels to these objects.
     */
    private var selectedNotes: MutableList<NoteEntity> = ArrayList()
    private var locationDialog: CommonDialog? = null
    private var bluetoothDialog: CommonDialog? = null

    /**
     * 笔迹回调
     */
    private val penDotListener: (DotUnit) -> Boolean = { dot ->
        if (AppUtils.checkBookIsInPenAble(dot.bookId)) {
            // In this branch nothing sets dotHandled back to true, so every dot from such a book
            // is forwarded to PenManager at the end.
            dotHandled = false
            // True for a book that isSpecialPenid rejects, or for a dot outside the bottom area.
            // Only a special book's bottom area falls to the else branch, where the page type
            // decides what opens.
            if (!AppUtils.isSpecialPenid(dot.bookId) || !AppUtils.checkInBottomArea(dot)) {
                // Only PEN_DOWN starts navigation. Move and up dots are still forwarded to
                // PenManager below.
                if (dot.type == Dot.DotType.PEN_DOWN) {
                //退出选择
                findViewById<LinearLayout>(R.id.iv_close).performClick()
                //新建笔记
                val intent = Intent(this@PadNoteListActivity, EditNoteActivity::class.java)
                // key_data is the negation of checkBookIsInPenAble for this book.
                intent.putExtra("is_edit_state", true)
                intent.putExtra("key_data", !AppUtils.checkBookIsInPenAble(dot.bookId))
                // The hint is shown only on the first pen-down after a resume. Later pen-downs
                // open the editor silently.
                if (showCreateHint) {
                    ToastUtils.show(this@PadNoteListActivity, getString(R.string.create_new_note_dont_save))
                    showCreateHint = false
                }
                startActivity(intent)
                }
            } else {
                if (dot.type == Dot.DotType.PEN_DOWN) {
                    // A result of 1 calls openNoteByType and 9 calls openEditNote. Any other value
                    // does nothing here.
                    when (AppUtils.checkNotePageType(dot)) {
                        1 -> AppUtils.openNoteByType(this@PadNoteListActivity)
                        9 -> AppUtils.openEditNote(this@PadNoteListActivity)
                    }
                }
            }
        } else {
            // Books that fail checkBookIsInPenAble. A pen-down in the bottom area acts as a
            // button. Anywhere else it starts the folder lookup.
            if (dot.type == Dot.DotType.PEN_DOWN) {
                if (AppUtils.checkInBottomArea(dot)) {
                    val sectionIndex = AppUtils.checkNotePageType(dot)
                    // Only section 1 is handled, and it passes "2" as the type argument to
                    // openNoteByType.
                    if (sectionIndex == 1) {
                        AppUtils.openNoteByType(this@PadNoteListActivity, "2")
                    }
                } else {
                    // Cleared so that only this dot's lock check decides whether it is forwarded.
                    dotHandled = false
                    // When getFolderEmpty returns any rows, the first row's folderId overwrites
                    // this book's stored folder mapping before the lock check reads it back.
                    val emptyFolder = RoomAiWriterDatabase.getInstance(this).bookDao().getFolderEmpty()
                    if (emptyFolder.isNotEmpty()) {
                        NotePrefs.setBookFolderId(dot.bookId, emptyFolder[0].folderId)
                    }
                    // When no folder id is stored for the book, the lock check is skipped and the
                    // dot goes on to the search.
                    val folderId = NotePrefs.getBookFolderId(dot.bookId)
                    if (folderId.isNotEmpty()) {
                        val folder = RoomAiWriterDatabase.getInstance(this).bookDao().getFolder(folderId)
                        // For a locked folder the lock dialog is shown and the dot is kept out of
                        // the pen stream.
                        if (folder.isNotEmpty() && folder[0].isLocked) {
                            showBookLockDialog()
                            dotHandled = true
                        }
                    }
                    // An unlocked or unknown folder records the page and book for onMoveResult and
                    // onEditResult and then starts the search. Its result arrives through
                    // searchState.
                    if (!dotHandled) {
                        pageId = dot.pageId
                        bookId = dot.bookId
                        // requestSearch takes a list of book ids. Here it holds just the dot's
                        // book.
                        val list = mutableListOf<Int>()
                        list.add(bookId)
                        bookViewModel?.requestSearch(list)
                    }
                }
            }
        }
        if (!dotHandled) {
            // Any dot not blocked above reaches PenManager. The listener returns false in every
            // case.
            val manager = PenManager.getInstance()
            manager.enqueueDot(dot)
        }
        false
    }

    /**
     * Built once and reused on later calls. OK opens the system Bluetooth settings as a new task
     * and closes the dialog.
     */
    private fun showBluetoothClosedDialog() {
        if (bluetoothDialog == null) {
            bluetoothDialog = CommonDialog.Builder().setTitle(getString(R.string.smart_pen_connect_fail_title))
                .setMessage(getString(R.string.smart_pen_connect_bluetooth_close_tip))
                .setRightButton(getString(R.string.btn_right_text_ok)) {
                    val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    it.dismiss()
                }.create()
        }
        bluetoothDialog?.showIn(supportFragmentManager)
    }

    /**
     * Toggles one tapped note, keeps selectedIds and selectedNotes in step, renumbers the badges,
     * updates the counter text and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    private val selectListener: (NoteEntity, Int) -> Unit = { noteEntity, _ ->
        noteEntity.isSelect = !noteEntity.isSelect
        if (noteEntity.isSelect) {
            // The contains checks keep an id from being listed twice when a note is selected
            // again.
            if (!selectedIds.contains(noteEntity.noteId)) {
                selectedIds.add(noteEntity.noteId)
            }
            // contains and remove here rely on NoteEntity equality.
            if (!selectedNotes.contains(noteEntity)) {
                selectedNotes.add(noteEntity)
            }
        } else {
            if (selectedIds.contains(noteEntity.noteId)) {
                selectedIds.remove(noteEntity.noteId)
            }
            if (selectedNotes.contains(noteEntity)) {
                selectedNotes.remove(noteEntity)
            }
        }
        val size = selectedIds.size
        if (size > 0) {
            // Renumbers from the order of selectedIds. For example, after picking A, B and C, the
            // badges read 1, 2, 3. Deselecting A leaves [B, C], so B becomes 1 and C becomes 2.
            // A's badge value stays in place, but its isSelect is false.
            for (i in 0 until selectedIds.size) {
                val item = selectedIds[i]
                adapter?.currentList?.forEach {
                    if (it.noteId == item) {
                        // Badges are 1-based: index 0 shows 1.
                        it.selectIndex = i + 1
                        it.isSelect = true
                    }
                }
            }
        }
        setBatchButtonsEnabled(selectedIds.size > 0)
        val textView = findViewById<TextView>(R.id.tv_note_num)
        val value = if (selectedIds.size > 0) getString(R.string.select_format, selectedIds.size) else getString(R.string.please_select_note)
        textView.text = value
        adapter?.notifyDataSetChanged()
    }

    /**
     * Scrolls back to the top whenever rows are inserted at position 0, for example when a reload
     * puts a note at the head of the list.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart == 0) {
                findViewById<RecyclerView>(R.id.list_note).smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Created on first use. onConnectFailed shows it after closing any LoadingDialog.
     */
    private val loadingDialog: SmartPenConnectFailedDialog by lazy {
        SmartPenConnectFailedDialog()
    }

    /**
     * 笔链接状态回调
     */
    private val penCallback: PenListener = object : PenListener {
        // Each callback switches to the main thread with runOnUiThread before it touches dialogs
        // or views.
        override fun onConnectFailed() {
            runOnUiThread {
                LoadingDialog.dismissCurrent()
                loadingDialog.showIn(supportFragmentManager)
            }
        }

        override fun onConnecting(mac: String) {}

        // Closes the pen dialog and refreshes the icon. Without a Bluetooth adapter it only shows
        // the disconnected toast. With Bluetooth off it shows the settings dialog. Otherwise it
        // shows the disconnect toast.
        override fun onDisconnected() {
            runOnUiThread {
                bleDialog?.dismiss()
                updatePenIcon()
                val adapter = BluetoothAdapter.getDefaultAdapter()
                if (adapter == null) {
                    ToastUtils.show(this@PadNoteListActivity, getString(R.string.smart_pen_disconnected))
                    return@runOnUiThread
                }
                if (!adapter.isEnabled) {
                    showBluetoothClosedDialog()
                } else {
                    ToastUtils.show(this@PadNoteListActivity, getString(R.string.smart_pen_disconnect))
                }
            }
        }

        // Reads the pen info from PenManager rather than from the penInfo argument. Nothing
        // happens when PenManager has no info.
        override fun onConnected(penInfo: PenInfo) {
            runOnUiThread {
                LoadingDialog.dismissCurrent()
                val info = PenManager.getInstance().getPenInfo()
                if (info != null) {
                    // With a reading of 0 the battery toast is deferred: the device is polled and
                    // onBatteryChanged shows the toast.
                    if (info.batteryLevel == 0) {
                        penConnecting = true
                        PenManager.getInstance().pollDevice()
                    } else {
                        ToastUtils.show(this@PadNoteListActivity, String.format(getString(R.string.smart_pen_connect_ok_batter_left), "${info.batteryLevel}%"))
                    }
                    //设置页头图标
                    updatePenIcon()
                    connectDialog?.dismiss()
                }
            }
        }

        // The connect toast appears only once after a deferred reading. Its text uses the level
        // stored in PenManager's pen info, not the batteryLevel argument, unless the pen is
        // charging.
        override fun onBatteryChanged(batteryLevel: Int, isCharge: Boolean) {
            runOnUiThread {
                if (penConnecting) {
                    penConnecting = false
                    val penInfo = PenManager.getInstance().getPenInfo()
                    if (penInfo != null) {
                        val msg = if (isCharge) {
                            getString(R.string.smart_pen_connect_ok_batter_left_charging)
                        } else {
                            String.format(getString(R.string.smart_pen_connect_ok_batter_left), "${penInfo.batteryLevel}%")
                        }
                        ToastUtils.show(this@PadNoteListActivity, msg)
                    }
                }
                // Every report under 10 opens the battery dialog, charging or not. For example, 9
                // opens it and 10 does not.
                if (batteryLevel < 10) {
                    showBatteryTipDialog()
                }
            }
        }
    }

    /**
     * Picking a label opens SearchActivity with key_data 0 and that label. Closing the popup calls
     * windowDismissCallback.
     */
    private fun showLabelPopup(windowDismissCallback: () -> Unit) {
        val popup = LabelPopup(this) { label ->
            val intent = Intent(this@PadNoteListActivity, SearchActivity::class.java)
            intent.putExtra("key_data", 0)
            intent.putExtra("originalLabel", label)
            startActivity(intent)
        }
        popup.setOnDismissListener { windowDismissCallback.invoke() }
        popup.showAsDropDown(findViewById<AppCompatImageView>(R.id.tv_label_type))
    }

    /**
     * Built once and reused. OK opens the system location settings as a new task.
     */
    private fun showLocationClosedDialog() {
        if (locationDialog == null) {
            locationDialog = CommonDialog.Builder().setTitle(getString(R.string.smart_pen_connect_fail_title))
                .setMessage(getString(R.string.smart_pen_connect_location_close_tip))
                .setRightButton(getString(R.string.btn_right_text_ok)) {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    it.dismiss()
                }.create()
        }
        locationDialog?.showIn(supportFragmentManager)
    }

    /**
     * A single-button dialog with the left button hidden. It is built once and shown again on
     * later locked-folder hits.
     */
    private fun showBookLockDialog() {
        if (lockDialog == null) {
            lockDialog = AlertDialog.AlertDialogBuilder(this).setMessageRes(R.string.dialog_title)
                .setContentRes(R.string.book_lock_write_tip).setLeftHidden(true)
                .setRightButton(R.string.btn_right_text_ok) { dialog, _ -> dialog.dismiss() }.create()
        }
        lockDialog?.show()
    }

    /**
     * Both buttons only dismiss. The dialog is created once and reused on every low-battery
     * report.
     */
    private fun showBatteryTipDialog() {
        if (batteryDialog == null) {
            val content: String = getString(R.string.smart_pen_batter_level_tip)
            val cancel = getString(R.string.cancel)
            val ok = getString(R.string.btn_right_text_ok)
            batteryDialog = CommonDialog.Builder().setMessage(content).setLeftButton(cancel) {
                it.dismiss()
            }.setRightButton(ok) {
                it.dismiss()
            }.create()
        }
        batteryDialog?.showIn(supportFragmentManager)
    }

    /**
     * Checks in a fixed order: a Bluetooth adapter exists, Bluetooth is on, GPS is on, then the
     * Bluetooth permissions are requested. The connect dialog opens only after all of these pass.
     */
    private fun connectPen() {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        if (btAdapter == null) {
            ToastUtils.show(this, getString(R.string.not_support_bluetooth))
        } else if (!btAdapter.isEnabled) {
            showBluetoothClosedDialog()
        } else if (!isLocationEnabled()) { //如果定位没打开 弹窗提示
            showLocationClosedDialog()
        } else {
            XXPermissions.with(this).permission(PermissionUtils.bluetoothPermissions)
                .interceptor(PermissionUtils.PermissionDescriptionInterceptor(getString(R.string.common_permission_get_ble_message)))
                .request(object : OnPermissionCallback {
                    // On a partial grant nothing is shown, and the user must tap the pen button
                    // again.
                    override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                        if (allGranted) {
                            connectDialog = SmartPenConnectDialog()
                            connectDialog?.showIn(supportFragmentManager)
                        }
                    }

                    override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                        // A refusal that may be asked again only shows the hint. A permanent one
                        // gets the dialog that sends the user to the permission settings.
                        if (!doNotAskAgain) {
                            ToastUtils.show(this@PadNoteListActivity, getString(R.string.need_position_authority_real))
                            return
                        } else {
                            val content: String = getString(R.string.need_position_authority_real)
                            val cancel = getString(R.string.cancel)
                            val ok = getString(R.string.btn_right_text_ok)
                            CommonDialog.Builder().setMessage(content).setLeftButton(cancel) {
                                it.dismiss()
                            }.setRightButton(ok) {
                                it.dismiss()
                                // Opens the app's permission settings for the permissions that
                                // were denied.
                                XXPermissions.startPermissionActivity(this@PadNoteListActivity, permissions)
                            }.create().showIn(supportFragmentManager)
                        }
                    }
                })
        }
    }

    /**
     * A connected pen gets a new BluetoothDialog on each tap. Otherwise the connect checks start.
     */
    private fun onSmartPenClicked() {
        if (PenManager.getInstance().isPenConnected()) {
            bleDialog = BluetoothDialog()
            bleDialog!!.showIn(supportFragmentManager)
        } else {
            connectPen()
        }
    }

    /**
     * Mirrors PenManager's connection state. It is called from onResume and from the connect and
     * disconnect callbacks.
     */
    private fun updatePenIcon() {
        val src = if (PenManager.getInstance().isPenConnected()) {
            R.drawable.ic_smart_pen_connect
        } else {
            R.drawable.ic_smart_pen_unconnected
        }
        findViewById<AppCompatImageView>(R.id.img_smart_pen).setImageResource(src)
    }

    /**
     * 更新底部按钮状态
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
     * Export runs one note per call. The callback saves the current note's image, increments
     * position and calls exportPage again. With three ids it saves positions 0, 1 and 2, then sees
     * position 3 and calls exportBatch.
     */
    private fun exportPage(type: Int, shareName: String) {
        if (position < selectedIds.size) {
            val id = selectedIds[position]
            // Uses the first row getNote returns for the id.
            val noteEntity = noteViewModel?.noteRepository!!.database.noteDao().getNote(id)[0]
            bitmapCallback = { bitmap ->
                val noteId = noteEntity.noteId
                if (bitmap == null) {
                    ShareBitmapUtil.saveShareBitmap(this, bitmap, null, noteId, type, findViewById<StrokeView>(R.id.stroke_view).width,
                        findViewById<StrokeView>(R.id.stroke_view).height, position)
                } else {
                    ShareBitmapUtil.saveBitmapForShare(this, bitmap, null, noteId, type, position)
                }
                position++
                exportPage(type, shareName)
            }
            // The next step runs only when loadThumbnail invokes bitmapCallback. That happens
            // later on a Glide result, or at once when there is no preview.
            loadThumbnail(noteEntity)
        } else {
            exportBatch(type, shareName)
        }
    }

    /**
     * Flips showType between 0 and 1, stores it, swaps the layout manager and menu icon, and tells
     * the adapter to change its row style.
     */
    private fun toggleShowType(item: MenuItem) {
        showType = if (showType == 0) 1 else 0
        AppUtils.setIntCache(KEY_LIST_SHOW_TYPE, showType)
        findViewById<RecyclerView>(R.id.list_note).layoutManager = if (showType == 0) {
            item.setIcon(R.drawable.ic_show_data_type_list)
            RecyclerViewNoBugGridLayoutManager(this@PadNoteListActivity, 2)
        } else {
            item.setIcon(R.drawable.ic_show_data_type_folder)
            RecyclerViewNoBugGridLayoutManager(this@PadNoteListActivity, 1)
        }
        adapter!!.setLayoutStyle(showType)
    }

    private fun exportBatch(type: Int, shareName: String) {
        // Types 2 and 3 are the only ones this method acts on.
        if (type == 2 || type == 3) {
            val dirPath = ShareBitmapUtil.batchShareDir
            val batchFile = File(dirPath)
            // Continues only if the batch directory exists and has at least one entry. Otherwise
            // it just closes the loading dialog.
            if (batchFile.exists() && batchFile.list()!!.isNotEmpty()) {
                val fileList: MutableList<String> = ArrayList()
                val files = FileUtils.listFilesSorted(dirPath)
                // Adds the sorted files in reverse. For example, if listFilesSorted returns [a, b,
                // c], fileList becomes [c, b, a].
                for (i in files.indices) {
                    fileList.add(files[files.size - 1 - i].absolutePath)
                }
                // Type 2 builds shareName.pdf in pdfDir. Type 3 builds shareName_longPic.jpg in
                // shareDir. The file is shared only when its builder returns true.
                if (type == 2) {
                    if (ShareBitmapUtil.createNamedPdf(this@PadNoteListActivity, fileList, shareName)) {
                        val filePath = ShareBitmapUtil.pdfDir + shareName + ".pdf"
                        openExportedFile(filePath, "application/pdf")
                    }
                } else {
                    if (ShareBitmapUtil.saveLongPicture(this@PadNoteListActivity, fileList, shareName)) {
                        val path = "${ShareBitmapUtil.shareDir}${shareName}_longPic.jpg"
                        openExportedFile(path, "image/jpg")
                    }
                }
                // After a share attempt, successful or not, the loading dialog closes and the
                // batch directory is emptied for the next export.
                LoadingDialog.dismissCurrent()
                val del = File(ShareBitmapUtil.batchShareDir)
                if (del.exists()) {
                    del.let { FileUtils.clearDirectory(it) }
                }
            } else {
                LoadingDialog.dismissCurrent()
            }
        }
    }

    /**
     * Passes the path and MIME type to FileUtils.shareFile and skips an empty path.
     */
    private fun openExportedFile(path: String, type: String) {
        if (!TextUtils.isEmpty(path)) {
            FileUtils.shareFile(this@PadNoteListActivity, path, type)
        }
    }

    /**
     * Clears images left by an earlier export and resets position before the chain starts. With no
     * selection nothing is shown or exported.
     */
    private fun exportNotes(type: Int, shareName: String) {
        val del = File(ShareBitmapUtil.batchShareDir)
        if (del.exists()) {
            del.let { FileUtils.clearDirectory(it) }
        }
        position = 0
        if (selectedIds.size > 0) {
            LoadingDialog.showOnUiThread(this,
                0,
                getString(R.string.view_loading))
            exportPage(type, shareName)
        }
    }

    /**
     * Reads the pen attribute row for AccountManager.getUid and keeps its penColorIndex.
     */
    private fun loadPenColor() {
        penColorIndex = noteViewModel?.noteRepository!!.database.penAttributeDao()
            .getPenAttributeByUserId(AccountManager.getUid())!!.penColorIndex
    }

    /**
     * Each path ends in exactly one bitmapCallback call. A preview with a URL is signed through
     * OssFileManager and loaded with Glide. A failed load yields null. A missing preview or URL
     * yields null right away.
     */
    private fun loadThumbnail(note: NoteEntity) {
        val preview = note.imageFiles?.preview
        if (preview != null) {
            val url = preview.fileUrl
            if (!TextUtils.isEmpty(url)) {
                // The ObjectKey signature built from the current time gives Glide a new cache key
                // on every call, so the image is fetched again instead of served from its cache.
                OssFileManager.getInstance().getSignedUrl(url, preview.objectKey) { signedUrl ->
                    GlideHelper.with(this).asBitmap().load(signedUrl).signature(ObjectKey(System.currentTimeMillis()))
                        .placeholder(R.mipmap.ic_default_thumbnail).into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                bitmapCallback?.invoke(resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                bitmapCallback?.invoke(null)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
                }
                // Returning here keeps the fallback null call below from also running once the
                // asynchronous load has started.
                return
            }
        }
        // This runs on the same call stack, so notes without a preview advance the export chain at
        // once.
        bitmapCallback?.invoke(null)
    }

    /**
     * The adapter callback switches to selection mode only while selectionMode is 0. It shows the
     * selection bars, starts with the batch buttons disabled and sets selectionMode to 1.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setupList() {
        val requestManager = GlideHelper.with(this)

        adapter = NoteListAdapter2(this, requestManager, showType, 0, { self ->
            if (self.selectionMode == 0) {
                findViewById<LinearLayout>(R.id.ll_del_container).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.layout_bottom_batch_operate).visibility = View.VISIBLE
                setBatchButtonsEnabled(false)
                self.selectionMode = 1
                self.notifyDataSetChanged()
            }
        }, selectListener)

        // The cast assumes the default SimpleItemAnimator. Turning off change animations stops
        // rows from cross-fading on each notifyDataSetChanged.
        val animator = findViewById<RecyclerView>(R.id.list_note).itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false

        // setHasStableIds must be called before any observer is registered, which means before the
        // adapter is attached on the next lines. Otherwise RecyclerView throws.
        adapter!!.setHasStableIds(true)

        // Keeps up to 20 off-screen item views ready for reuse before they go back to the shared
        // pool.
        findViewById<RecyclerView>(R.id.list_note).setItemViewCacheSize(20)
        findViewById<RecyclerView>(R.id.list_note).adapter = adapter
        adapter!!.registerAdapterDataObserver(adapterObserver)

        // The observer is attached before setFolder so that the first page list it produces is
        // shown.
        model.notes.observe(this, { applyNoteList(it) })
        model.setFolder(0, "0", -1, sortOrder)

        // Only ends the pull-to-refresh spinner. The state value itself is ignored.
        model.extraState.observe(this, { onRefreshDone(it) })
    }

    /**
     * A null or empty list shows the empty view. Only an empty, non-null list also hides the
     * selection bars. The refresh spinner is stopped in every case.
     */
    private fun applyNoteList(l: PagedList<NoteEntity>?) {
        findViewById<View>(R.id.empty_view).visibility = if (l == null || l.isEmpty()) View.VISIBLE else View.GONE
        adapter!!.submitList(l)
        if (l?.size == 0) {
            findViewById<LinearLayout>(R.id.ll_del_container).visibility = View.GONE
            findViewById<FrameLayout>(R.id.layout_bottom_batch_operate).visibility = View.GONE
        }
        findViewById<SmartRefreshLayout>(R.id.ptrl_container).finishRefresh()
    }

    //设置刷新状态
    private fun onRefreshDone(d: NetworkState?) {
        // Any state, success or failure, ends the spinner.
        findViewById<SmartRefreshLayout>(R.id.ptrl_container).finishRefresh()
    }

    /**
     * 判断GPS是否打开
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * The order matters here: model must be assigned before setupList uses it, and noteViewModel
     * before loadPenColor reads its repository.
     */
    override fun onCreate(l: Bundle?) {
        super.onCreate(l)
        setContentView(R.layout.activity_notebook_list)
        EventBus.getDefault().register(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The stored value picks the layout manager set just below and the menu icon later on.
        showType = AppUtils.getIntCache(KEY_LIST_SHOW_TYPE)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.write_block)
        //一排显示几个？
        findViewById<RecyclerView>(R.id.list_note).layoutManager = if (showType == 0) {
            RecyclerViewNoBugGridLayoutManager(this, 2)
        } else {
            RecyclerViewNoBugGridLayoutManager(this, 1)
        }
        findViewById<RecyclerView>(R.id.list_note).addItemDecoration(DividerDecoration(resources.getDrawable(R.drawable.note_item_divider)))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackClicked(it) }

        //获取新的viewModel
        model = ViewModelProvider(this).get(NoteListViewModel::class.java)

        //笔记编辑的ViewModel
        noteViewModel = ViewModelProvider(this, object : ViewModelProvider.NewInstanceFactory() {
            // The factory runs only when this activity has no NoteEditViewModel yet, so an
            // instance kept across a configuration change is reused.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val entity = NoteEntity("")
                return NoteEditViewModel( entity, application) as T
            }
        }).get(NoteEditViewModel::class.java)

        //获取笔记本ViewModel
        bookViewModel = ViewModelProvider(this, object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>) : T{
                // Each new NoteBookViewModel starts with a freshly generated folder id.
                val folder = NoteBookViewModel.generateFolderId()
                val entity = NoteBookEntity(0, folder)
                return NoteBookViewModel(entity, application) as T
            }
        }).get(NoteBookViewModel::class.java)

        setupList()
        loadPenColor()

        findViewById<SmartRefreshLayout>(R.id.ptrl_container).setOnRefreshListener { onRefreshRequested(it) }
        findViewById<AppCompatImageView>(R.id.tv_label_type).setOnClickListener { onLabelClicked(it) }
        findViewById<LinearLayout>(R.id.search_view).setOnClickListener { onSearchClicked(it) }
        findViewById<AppCompatImageView>(R.id.img_calendar).setOnClickListener { onCalendarClicked(it) }
        findViewById<AppCompatImageView>(R.id.img_smart_pen).setOnClickListener { onPenButtonClicked(it) }
        findViewById<LinearLayout>(R.id.iv_close).setOnClickListener { onCloseSelection(it) }
        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener { onShareClicked(it) }
        findViewById<LinearLayout>(R.id.layout_batch_add_label).setOnClickListener { onAddLabelClicked(it) }
        findViewById<LinearLayout>(R.id.layout_batch_delete).setOnClickListener { onDeleteClicked(it) }

        // resultState feeds the delete outcome, searchState the folder lookup after a pen dot, and
        // saveState the page save that opens the editor.
        noteViewModel?.resultState?.observe(this, { onDeleteResult(it) })
        bookViewModel?.searchState?.observe(this, { onMoveResult(it) })
        bookViewModel?.saveState?.observe(this, { onEditResult(it) })
    }

    /**
     * The display icon mirrors showType in the same way toggleShowType sets it.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_notebook_list, menu)
        val item = menu?.findItem(R.id.menu_display)
        if (showType == 0) {
            item?.setIcon(R.drawable.ic_show_data_type_list)
        } else {
            item?.setIcon(R.drawable.ic_show_data_type_folder)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. Key 110027 reloads the list and 110028 closes this screen.
     * Other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(bean: KeyedTag) {
        if (bean.key == 110027) {
            model.reload()
        } else if (bean.key == 110028) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_display) {
            toggleShowType(item)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides the connect and sort entries every time the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_connect)!!.isVisible = false
        menu.findItem(R.id.menu_sort)!!.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Runs each time the screen comes back. It re-attaches both pen listeners, allows the create
     * hint again, refreshes the pen icon and starts a sync.
     */
    override fun onResume() {
        super.onResume()
        showCreateHint = true
        PenManager.getInstance().setPenCallback(penDotListener)
        PenManager.getInstance().setStateListener(penCallback)
        updatePenIcon()
        val database = RoomAiWriterDatabase.getInstance(this)
        //同步数据
        ServerQueueSync.getInstance().startSync(this, database, true, false)
    }

    private fun onBackClicked(view: View) = finish()

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Leaves selection mode first. While the sync queue has pending operations, the spinner is
     * stopped without a reload. Otherwise reload drives applyNoteList and onRefreshDone, which
     * stop it.
     */
    private fun onRefreshRequested(it: Any) {
        findViewById<LinearLayout>(R.id.iv_close).performClick()
        val database = RoomAiWriterDatabase.getInstance(this)
        if (ServerQueueSync.getInstance().hasPendingOperations(database)) {
            findViewById<SmartRefreshLayout>(R.id.ptrl_container).finishRefresh()
        } else {
            model.reload()
        }
    }

    //删除笔记
    private fun onDeleteClicked(view: View) {
        // Only the confirm button sends selectedIds to processNoteIds. The outcome arrives in
        // onDeleteResult.
        CommonDialog.Builder().setMessage(getString(R.string.delete_note_dialog_confirm_tips)).setLeftButton(getString(R.string.cancel)) {
            it.dismiss()
        }.setRightButton(getString(R.string.delete_note_dialog_right_button_text)) {
            if (selectedIds.isNotEmpty()) {
                noteViewModel?.processNoteIds(selectedIds)
            }
            it.dismiss()
        }.create().showIn(supportFragmentManager)
    }

    /**
     * On success the selection is cleared and selection mode is closed. A toast appears only when
     * the state's tag is 2, for success and failure alike.
     */
    private fun onDeleteResult(d: NetworkState?) {
        when (d?.status) {
            Status.SUCCESS -> {
                if (d?.tag == 2) {
                    ToastUtils.show(this, getString(R.string.delete_success))
                }
                findViewById<TextView>(R.id.tv_note_num).text = getString(R.string.please_select_note)
                findViewById<FrameLayout>(R.id.ll_select).isSelected = false
                setBatchButtonsEnabled(false)
                selectedIds.clear()
                selectedNotes.clear()
                // performClick runs onCloseSelection, which also resets every row's flags and
                // hides the bars.
                findViewById<LinearLayout>(R.id.iv_close).performClick()
            }
            Status.FAILED -> {
                if (d?.tag == 2) {
                    ToastUtils.show(this, getString(R.string.toast_edit_note_delete_failed))
                }
            }
            else -> {}
        }
    }

    /**
     * The tag is treated as a map from book id to folder id. For pageId 5, bookId 12 and tag {12:
     * "f3"}, the save key becomes "5-f3-12". A locked folder stops the flow with the lock dialog
     * instead.
     */
    private fun onMoveResult(d: NetworkState?) {
        if (d == null) return
        val tag = d.tag as HashMap<Int, String>
        val folder = RoomAiWriterDatabase.getInstance(this).bookDao().getFolder(tag[bookId])
        if (folder.isNotEmpty() && folder[0].isLocked) {
            showBookLockDialog()
            return
        }
        bookViewModel?.requestSave(pageId.toString() + "-" + tag[bookId] + "-" + bookId)
    }

    /**
     * Always opens the editor for the recorded book and page. A successful save passes its
     * NoteEntity as arg_note_bean. Otherwise a blank editor opens, with the once-per-resume hint.
     */
    private fun onEditResult(d: NetworkState?) {
        if (d == null) return
        findViewById<LinearLayout>(R.id.iv_close).performClick()
        val intent = Intent(this, EditNoteActivity::class.java)
        intent.putExtra("is_edit_state", true)
        intent.putExtra("key_data", !AppUtils.checkBookIsInPenAble(bookId))
        val d2 = if (d.status == Status.SUCCESS) {
            (d.tag as NoteEntity)
        } else {
            null
        }
        if (d2 != null) {
            intent.putExtra("arg_note_bean", d2)
        } else {
            if (showCreateHint) {
                ToastUtils.show(this, getString(R.string.create_new_note_dont_save))
                showCreateHint = false
            }
        }
        intent.putExtra("key_id", bookId)
        intent.putExtra("key_index", pageId)
        startActivity(intent)
    }

    /**
     * The popup's dismiss callback does nothing here.
     */
    private fun onLabelClicked(view: View) = showLabelPopup {}

    /**
     * Opens the search screen with key_data 0. The calendar button below does the same.
     */
    private fun onSearchClicked(view: View) {
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("key_data", 0)
        startActivity(intent)
    }

    private fun onCalendarClicked(view: View) {
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("key_data", 0)
        startActivity(intent)
    }

    private fun onPenButtonClicked(view: View) = onSmartPenClicked()

    //取消选择并且清除状态
    @SuppressLint("NotifyDataSetChanged")
    private fun onCloseSelection(view: View) {
        adapter?.selectionMode = 0
        adapter?.currentList?.forEach {
            it.isSelect = false
            it.selectIndex = 0
        }
        findViewById<LinearLayout>(R.id.ll_del_container).visibility = View.GONE
        findViewById<FrameLayout>(R.id.layout_bottom_batch_operate).visibility = View.GONE
        findViewById<TextView>(R.id.tv_note_num).text = getString(R.string.please_select_note)
        selectedIds.clear()
        selectedNotes.clear()
        adapter?.notifyDataSetChanged()
    }

    //选中了要分享的笔记
    private fun onShareClicked(view: View) {
        // Choice 1 exports type 2 and choice 3 exports type 3. Other choices leave the popup open.
        // The share name is the current millis, so a value of 12345 produces 12345.pdf.
        val popup = SharePopup(this@PadNoteListActivity, listOf(0, 1, 0, 1, 0)) { sharePopWindow, s ->
            var type = -1
            when (s) {
                1 -> type = 2
                3 -> type = 3
            }
            if (type != -1) {
                exportNotes(type, DateUtils.currentMillis().toString())
                sharePopWindow.dismiss()
            }
        }
        popup.showAtLocation(findViewById<LinearLayout>(R.id.ll_share),
            Gravity.START,
            0, 0)
    }

    //添加标签标签
    private fun onAddLabelClicked(view: View) {
        // Request code 10000 is matched in onActivityResult.
        val intent = Intent(this@PadNoteListActivity, InputTitleActivity::class.java)
        intent.putExtra("is_batch_key", true)
        startActivityForResult(intent, 10000)
    }

    /**
     * Checks only the request code and a non-null intent, not resultCode. Each selected note gets
     * the returned labels appended and is marked with type "2", the current modifyTime and operate
     * 1 before processNotes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, b: Intent?) {
        super.onActivityResult(requestCode, resultCode, b)
        if (requestCode == 10000 && b != null) {
            val resultData = b.getSerializableExtra("arg_result_data") as InputTitleActivity.ResultData
            selectedNotes.forEach {
                // The cast does not copy, so addAll extends the note's own label list in place.
                val label = it.label as MutableList<LabelEntity>
                label.addAll(resultData.labels as MutableList<LabelEntity>)
                it.type = "2"
                it.modifyTime = System.currentTimeMillis()
                it.operate = 1
            }
            noteViewModel?.processNotes(selectedNotes)
        }
    }
}
