/*
 * Lets the user edit a note name and pick labels from the stored label list, then hands the result
 * back to the caller as a ResultData extra. onCreate sets up the toolbar and the clear button,
 * then loadLabels reads the label table and the intent extras (the starting ResultData, the
 * normal-note flag and the batch flag) and preselects matching labels. Saving from the menu
 * compares the edited values with curData and returns RESULT_OK with a new ResultData when
 * something changed or in batch mode, and RESULT_CANCELED otherwise. A label typed into the labels
 * view goes through NoteLabelLogic first, is stored locally with the id it returns, and the list
 * reloads. Views are looked up through a per-id cache.
 */
package com.zendeza.zytnote.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import app.label2.NoteLabelLogic
import app.util.ToastUtils
import com.google.android.material.textfield.TextInputEditText
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.LabelEntity
import com.zendeza.zytnote.room.dao.LabelDao
import com.zendeza.zytnote.widget.LabelsView
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

class InputTitleActivity : ToolbarActivity() {

    /**
     * Set in onCreate before loadLabels runs; the new-label callback relies on it with !!.
     */
    var labelDao: LabelDao? = null
        private set
    /**
     * Assigned in loadLabels only when the intent carries a ResultData; isDataChanged compares the
     * edited name and labels against it.
     */
    private lateinit var curData: ResultData
    private var isNormalNote = false
    private var isBatch = false

    private val viewCache = mutableMapOf<Int, View?>()


    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        hideKeyboard()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_title)

        //初始化Toolbar
        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar)
        labelDao = RoomAiWriterDatabase.getInstance(this).labelDao()
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        (getCachedView(R.id.toolbar) as Toolbar).setNavigationOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            hideKeyboard()
            finish()
        }

        initView()

        loadLabels()

        // isNormalNote is read from the intent inside loadLabels, so this check must come after
        // that call; a normal note keeps its name fixed and gets no keyboard.
        if (isNormalNote) {
            (getCachedView(R.id.edt_note_name) as TextInputEditText).isEnabled = false
            (getCachedView(R.id.btn_clear) as ImageView).visibility = View.GONE
            // The keyboard change happens on a timer 300 ms later, not right away.
            toggleSoftInput(getCachedView(R.id.edt_note_name) as TextInputEditText, false)
        } else {
            (getCachedView(R.id.edt_note_name) as TextInputEditText).isEnabled = true
            (getCachedView(R.id.btn_clear) as ImageView).visibility = View.VISIBLE
            toggleSoftInput(getCachedView(R.id.edt_note_name) as TextInputEditText, true)
        }
    }

    private fun initView() {
        (getCachedView(R.id.btn_clear) as ImageView).setOnClickListener {
            (getCachedView(R.id.edt_note_name) as TextInputEditText).setText("")
        }

        (getCachedView(R.id.edt_note_name) as TextInputEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // The clear button shows only while the field holds text, including text set by
                // the clear button itself or by loadLabels.
                if (s.isNullOrEmpty()) {
                    (getCachedView(R.id.btn_clear) as ImageView).visibility = View.GONE
                } else {
                    (getCachedView(R.id.btn_clear) as ImageView).visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun loadLabels() {
        // Null rows are dropped; the listener below captures this list, so its duplicate and count
        // checks see labels as loaded until loadLabels runs again.
        val labels = RoomAiWriterDatabase.getInstance(this).labelDao().getLabels().orEmpty().filterNotNull()
        (getCachedView(R.id.labels_view) as LabelsView).setLabels(true, labels, LabelsView.LabelTextProvider { _, _, data -> data.content })
        (getCachedView(R.id.labels_view) as LabelsView).setCanAdd(labels.size < 10)
        (getCachedView(R.id.labels_view) as LabelsView).setGetEtLabelListener(object : LabelsView.LabelInputListener {
            override fun onLabelInput(content: String) {

                // Rejects empty input, duplicates by exact string match, and a list that already
                // holds 10 or more labels, each with its own toast.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this@InputTitleActivity, getString(R.string.input_title_tag))
                    return
                }

                for (i in labels.indices) {
                    if (labels[i].content == content) {
                        ToastUtils.showToast(this@InputTitleActivity, getString(R.string.label_name_exist))
                        return
                    }
                }

                // Same limit as setCanAdd above: with 9 labels one more can be added, with 10 it
                // is refused.
                if (labels.size > 9) {
                    ToastUtils.showToast(this@InputTitleActivity, getString(R.string.toast_max_label_count_limit))
                    return
                }

                NoteLabelLogic.editNoteLabel(this@InputTitleActivity, NoteLabelLogic.EDIT_TYPE_NEW, null, content) {

                    // The local row reuses the labelId returned through the NoteLabelLogic
                    // callback, so the local id matches that id.
                    val labelEntity = LabelEntity(it.labelId, content)

                    labelDao!!.insert(labelEntity)

                    ToastUtils.showToast(this@InputTitleActivity, getString(R.string.add_label_success))

                    // Reloading rebuilds the view and registers a fresh listener over the new
                    // list, so the added label counts toward later checks.
                    loadLabels()

                }
            }
        })



        val data = intent.getSerializableExtra(EXTRA_KEY_DATA)

        isNormalNote = intent.getBooleanExtra(EXTRA_KEY_IS_NORMAL_NOTE, false)

        isBatch = intent.getBooleanExtra(EXTRA_KEY_IS_BATCH, false)

        if (isBatch) {
            (getCachedView(R.id.layout_title) as RelativeLayout).visibility = View.GONE
        }

        if (data != null) {

            curData = data as ResultData


            // Fills the name only when the field is still empty, so text already there is kept;
            // the cursor goes to the stored name's length, for example 5 for a five-character
            // name, or 0 when it is null.
            if ((getCachedView(R.id.edt_note_name) as TextInputEditText).text!!.isEmpty()) {
                (getCachedView(R.id.edt_note_name) as TextInputEditText).setText(curData.noteName)
            }
            (getCachedView(R.id.edt_note_name) as TextInputEditText).setSelection(curData.noteName?.length
                    ?: 0)

            val selectedLabels = curData.labels
            if (selectedLabels != null) {

                // Selected labels are matched to positions in the loaded list by id.
                val matchIndexes = labels.matchLabelIndexes(selectedLabels)

                (getCachedView(R.id.labels_view) as LabelsView).setSelects(matchIndexes)
            }


        }
    }

    companion object {
        const val EXTRA_KEY_DATA = "arg_result_data"
        const val EXTRA_KEY_IS_NORMAL_NOTE = "is_normal_note_key"
        const val EXTRA_KEY_IS_BATCH = "is_batch_key"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_select_label, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.menu_save) {
            // Batch mode always returns OK with the current values, even when nothing changed.
            if (isBatch || isDataChanged()) {
                val data = Intent()

                val noteName = (getCachedView(R.id.edt_note_name) as TextInputEditText).text.toString()

                data.putExtra(EXTRA_KEY_DATA, ResultData(noteName, (getCachedView(R.id.labels_view) as LabelsView).selectLabelDatas))
                // Echoes the normal-note flag back so the caller can tell which kind of note was
                // edited.
                if (isNormalNote) {
                    data.putExtra(EXTRA_KEY_IS_NORMAL_NOTE, true)
                }
                setResult(Activity.RESULT_OK, data)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
            hideKeyboard()
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true when the name differs (a null stored name counts as ""), the label counts
     * differ, or any old label id is missing from the new selection. For example, old ids [1,2]
     * and new [2,3] have equal counts, but id 1 is missing, so the result is true; order alone
     * never counts as a change.
     */
    private fun isDataChanged(): Boolean {

        val newNoteName = (getCachedView(R.id.edt_note_name) as TextInputEditText).text.toString()

        val newLabels = (getCachedView(R.id.labels_view) as LabelsView).selectLabelDatas

        if (newNoteName != (curData.noteName ?: "")) {
            return true
        }

        // The elvis operator binds tighter than !=, so a null stored list counts as size 0.
        if (newLabels.size != curData.labels?.size ?: 0) {
            return true
        }

        curData.labels?.forEach {

            var isExist = false

            newLabels.forEach { newLabel ->
                if (it.id == newLabel.id) {
                    isExist = true
                    // This only ends the current lambda call, so the inner scan goes on, but
                    // isExist stays true.
                    return@forEach
                }
            }

            if (!isExist) {
                return true
            }

        }

        return false

    }


    /**
     * For each index of this list, adds the index once for every entry in otherList with the same
     * id. For example, ids [4,7,9] against [9,4] give [0,2].
     */
    private fun List<LabelEntity>.matchLabelIndexes(otherList: List<LabelEntity>): ArrayList<Int> {

        val result = arrayListOf<Int>()
        for (i in indices) {
            otherList.forEach {
                if (this[i].id == it.id) {
                    result.add(i)
                }
            }

        }

        return result
    }

    fun hideKeyboard() {
        // Hides only while the input method manager reports itself active, using the name field's
        // window.
        if ((getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isActive) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow((getCachedView(R.id.edt_note_name) as TextInputEditText).windowToken, 0)//强制隐藏键盘
        }
    }

    fun toggleSoftInput(txtSearchKey: EditText, isShow: Boolean) {
        // Runs SoftInputTask once on the Timer's own thread after 300 ms, then cancels the timer
        // so its thread ends.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    SoftInputTask(txtSearchKey, isShow).run()
                } finally {
                    timer.cancel()
                }
            }
        }, 300)
    }

    /**
     * Only found views are cached, so an id that is missing is looked up again on each call.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }

        return view
    }

    /**
     * Serializable so it can travel as an intent extra in both directions under EXTRA_KEY_DATA.
     */
    data class ResultData(val noteName: String?, val labels: List<LabelEntity>?) : Serializable

    class SoftInputTask(private val editText: EditText, private val isShow: Boolean) : TimerTask() {
        override fun run() {
            val inputInputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (isShow) {
                // Showing uses SHOW_FORCED; hiding uses the field's window token.
                inputInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
            } else {
                inputInputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
            }
        }
    }
}
