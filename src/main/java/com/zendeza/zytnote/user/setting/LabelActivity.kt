/*
 * Shows the label rows stored in the local Room database, with an edit toggle and an add button.
 * onCreate binds the shared labels list to LabelAdapter and then fills it through refreshLabels.
 * The add button opens a CommonDialog whose OK button runs addLabel. addLabel checks the typed
 * name against the database, asks NoteLabelLogic to create the label, and inserts the row and
 * reloads the list only inside that call's callback.
 */
package com.zendeza.zytnote.user.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.dialog.CommonDialog
import app.label.LabelAdapter
import app.label2.NoteLabelLogic
import app.util.ToastUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.LabelEntity

/**
 * Label management: the account's labels in a list; edit mode shows each row's rename and delete
 * controls (LabelAdapter and its listeners); a new label is created on the server, then stored.
 */
class LabelActivity : ToolbarActivity() {

    /**
     * This list object is handed to the adapter once and never replaced; it is only cleared and
     * refilled, so the adapter always sees the current rows.
     */
    private val labels = ArrayList<LabelEntity>()
    private lateinit var adapter: LabelAdapter
    /**
     * Starts false; each tap on tv_edit flips it and passes the new value to the adapter.
     */
    private var editMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_label)
        super.onCreate(savedInstanceState)
        adapter = LabelAdapter(this, labels)
        findViewById<ListView>(R.id.label_list).adapter = adapter
        findViewById<TextView>(R.id.tv_edit).setOnClickListener { onEditClick(it) }
        findViewById<View>(R.id.iv_add).setOnClickListener { onAddClick(it) }
        // This must come after the adapter is created, because refreshLabels calls
        // notifyDataSetChanged on it.
        refreshLabels()
    }

    /**
     * Reloads the labels from the database; the adapter shares this list.
     */
    fun refreshLabels() {
        labels.clear()
        // A null result and any null entries are both dropped, so a missing table leaves an empty
        // list rather than a crash.
        RoomAiWriterDatabase.getInstance(this).labelDao().getLabels()?.filterNotNull()?.let { labels.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    private fun onEditClick(view: View) {
        editMode = !editMode
        // While editing, the button offers "complete"; outside edit mode it reads "manager" again.
        findViewById<TextView>(R.id.tv_edit).setText(if (editMode) R.string.menu_complete else R.string.manager)
        adapter.setEditMode(editMode)
    }

    private fun onAddClick(view: View) {
        CommonDialog.Builder()
            .setOperateTitle(getString(R.string.add_label))
            .setEditContent("", true, getString(R.string.input_title_tag))
            .setLeftButton(getString(R.string.comm_dialog_btn_cancel)) { it.dismiss() }
            .setRightButton(getString(R.string.comm_dialog_btn_ok)) { addLabel(it) }
            .create().showIn(supportFragmentManager)
    }

    /**
     * Refuses an empty name and a name in use, as a rename does.
     */
    private fun addLabel(dialog: CommonDialog) {
        // The input is read before dismiss(), and the dialog closes whatever the outcome, so an
        // error toast appears after the dialog is gone.
        val content = dialog.getEditInput()
        dialog.dismiss()
        val labelDao = RoomAiWriterDatabase.getInstance(this).labelDao()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, getString(R.string.label_name_not_null))
        } else if (labelDao.getLabelByContent(content) != null) {
            ToastUtils.show(this, getString(R.string.label_name_exist))
        } else {
            // The local row waits for the callback and takes its key from it.labelId, so nothing
            // is stored unless the callback runs.
            NoteLabelLogic.editNoteLabel(this, NoteLabelLogic.EDIT_TYPE_NEW, null, content) {
                labelDao.insert(LabelEntity(it.labelId, content))
                ToastUtils.show(this, getString(R.string.add_label_success))
                refreshLabels()
            }
        }
    }
}
