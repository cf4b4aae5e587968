/*
 * Runs a note search screen. Typed text, a tapped label or a chosen date range each start a query
 * on NoteSearchViewModel, and a paged two-column grid shows the results. onCreate reads the mode
 * and an optional starting label from the intent, builds the views, loads labels from Room and
 * attaches the LiveData observers. It then opens the keyboard after a delay and runs a label
 * search if a label was passed. Every search path reads the shared dataKey, startTime and endTime
 * fields, so a chosen date range also narrows later text and label searches.
 */
package com.zendeza.zytnote.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.NoteListAdapter
import app.account.AppLogger
import app.account.GlideHelper
import note.paging.NetworkState
import app.util.DateUtils
import app.notes.viewmodel.NoteSearchViewModel

import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.R
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.LabelEntity
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.widget.LabelsView

import java.util.Timer
import java.util.TimerTask

class SearchActivity : ToolbarActivity() {

    private lateinit var viewModel: NoteSearchViewModel

    /**
     * Set once in onCreate from dataKey; true picks full-text search over keyword search and also
     * turns on select-all in the adapter.
     */
    private var isSearchMode = false
    /**
     * Zero in both bounds means no range has been picked yet; onCalendarClick then preselects
     * today in the picker.
     */
    private var startTime = 0L
    private var endTime = 0L
    private var originalLabel: LabelEntity? = null
    /**
     * Read from the "key_data" extra with 0 as default and passed unchanged to every view-model
     * search call.
     */
    private var dataKey = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        viewModel = ViewModelProvider(this)[NoteSearchViewModel::class.java]

        // The mode is derived from this key, so the reads must stay ahead of initView, which sets
        // the hint from isSearchMode.
        dataKey = intent.getIntExtra("key_data", 0)
        @Suppress("DEPRECATION")
        originalLabel = intent.getSerializableExtra("originalLabel") as LabelEntity?
        isSearchMode = dataKey == 2

        initView()
        loadLabels()
        initResultList()
        showLabelLayout()
        scheduleKeyboard(findViewById(R.id.edt_search), true)
        // Runs last, after the observers are attached, so a label passed in by the caller is
        // searched right away and its results land in the grid.
        applyOriginalLabel()
    }

    private fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The static title view is hidden and the edit field enabled in its place, so the same
        // layout serves as a live search bar.
        findViewById<TextView>(R.id.tv_search).visibility = View.GONE
        findViewById<EditText>(R.id.edt_search).apply {
            visibility = View.VISIBLE
            isEnabled = true
        }

        if (isSearchMode) {
            findViewById<EditText>(R.id.edt_search).hint = getString(R.string.search_note_hint)
        }
        setListeners()
    }

    private fun loadLabels() {
        // A null list becomes empty and null rows are dropped, so setLabels only ever gets real
        // LabelEntity items, each shown by its content text.
        val labels = RoomAiWriterDatabase.getInstance(this@SearchActivity)
            .labelDao().getLabels().orEmpty().filterNotNull()
        // This DAO read is synchronous and runs during activity creation.
        findViewById<LabelsView>(R.id.labels_view).setLabels(false, labels,
            LabelsView.LabelTextProvider<LabelEntity> { _, _, data -> data.content })

        findViewById<LabelsView>(R.id.labels_view)
            .setOnLabelClickListener { label, data, _, _ ->
                onLabelClicked(label, data)
            }
    }

    @SuppressLint("StringFormatInvalid")
    private fun initResultList() {
        findViewById<RecyclerView>(R.id.list_search_result).layoutManager =
            GridLayoutManager(this@SearchActivity, 2)

        val glide = GlideHelper.with(this)
        val adapter = NoteListAdapter(
            this@SearchActivity,
            glide,
            0,
            0,
            { it.notifyDataSetChanged() },
            selectCallBlack = onNoteClick,
            retryCallback = { viewModel.retry() }
        ).apply {
            setRefreshing(true)
            setShowSelection(true)
            // Search mode starts with every result marked as selected; keyword mode starts with
            // none.
            setSelectAll(isSearchMode)
        }
        findViewById<RecyclerView>(R.id.list_search_result).adapter = adapter

        // All three observers use the activity as lifecycle owner, so updates stop when it is
        // destroyed.
        viewModel.pagedNotes.observe(this) {
            updateResults(adapter, it)
        }

        viewModel.totalCount.observe(this, ::showResultCount)

        viewModel.refreshState.observe(this, ::handleStatus)
    }

    private val onNoteClick: (NoteEntity, Int) -> Unit = { _, _ -> }

    private fun hideLabelLayout() {
        findViewById<View>(R.id.select_label_layout).visibility = View.INVISIBLE
    }

    /**
     * Each new page list hides the label panel, even an empty one. So the panel shown in onCreate
     * stays up only until the first result list arrives.
     */
    private fun updateResults(adapter: NoteListAdapter, list: PagedList<NoteEntity>?) {
        hideLabelLayout()
        if (list == null || list.isEmpty()) {
            findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
            // The count is hidden here for an empty list; showResultCount may show it again when
            // totalCount emits.
            findViewById<TextView>(R.id.tv_search_result_count).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
        }
        adapter.submitList(list)
    }

    private fun showResultCount(count: Int?) {
        // A null count leaves the view as it is. For example, 5 shows the formatted count, while 0
        // hides it.
        val safe = count ?: return
        findViewById<TextView>(R.id.tv_search_result_count).visibility = if (safe == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_search_result_count).text = getString(R.string.label_search_result_count, safe)
    }

    private fun handleStatus(status: NetworkState?) {
        if (status == null) return
        // Every non-null refresh state is logged, whatever its status.
        AppLogger.logErrorCaller(status.toString())
        when (status.status) {
            Status.FAILED -> { }
            else -> { }
        }
    }

    private fun setListeners() {
        findViewById<AppCompatImageView>(R.id.tv_back).setOnClickListener { onBackClick(it) }

        findViewById<EditText>(R.id.edt_search).setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }

        findViewById<EditText>(R.id.edt_search).setOnKeyListener { v, keyCode, event ->
            onEnterKey(v, keyCode, event)
        }

        findViewById<ImageView>(R.id.btn_clear).setOnClickListener { onClearClick(it) }

        findViewById<AppCompatImageView>(R.id.img_calendar).setOnClickListener { onCalendarClick(it) }

        findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The clear button tracks the text, so programmatic setText calls from label clicks or
            // clearing also toggle it.
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.btn_clear).visibility =
                    if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    private fun onEnterKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of Enter is consumed, so one key press starts one search. Other keys
        // return false and keep their default handling.
        return if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            performSearch()
            true
        } else false
    }

    private fun onClearClick(v: View) {
        findViewById<EditText>(R.id.edt_search).setText("")
        // Resets the view model's remembered query but does not run a new search; the grid keeps
        // its last results.
        viewModel.lastQuery = ""
    }

    private fun onCalendarClick(v: View) {
        var start = startTime
        var end = endTime
        // The stored range is used only if at least one bound is set; one zero bound alone is
        // passed through as-is.
        if (start == 0L && end == 0L) {
            start = System.currentTimeMillis()
            end = System.currentTimeMillis()
        }
        showDateRangePicker(start, end) { startUtc, endUtc ->
            startTime = startUtc; endTime = endUtc
            performSearch()
        }
    }

    private fun onBackClick(v: View) {
        hideKeyboard()
        finish()
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the GO action triggers a search; other IME actions return false and get default
        // handling.
        return if (actionId == EditorInfo.IME_ACTION_GO) {
            performSearch(); true
        } else false
    }

    private fun performSearch() {
        // Leading and trailing spaces are trimmed, so "  tea " searches as "tea".
        val query = findViewById<EditText>(R.id.edt_search).text.trim().toString()
        hideKeyboard()
        if (isSearchMode) {
            viewModel.searchByFullText(query, dataKey, startTime, endTime)
        } else {
            viewModel.searchByKeyword(query, dataKey, startTime, endTime)
        }
        // The cast relies on initResultList having installed a NoteListAdapter; the keyword is
        // handed to it for the newly loaded results.
        val adapter = findViewById<RecyclerView>(R.id.list_search_result).adapter as NoteListAdapter
        adapter.setKeyword(query)
    }

    private fun onLabelClicked(label: TextView?, data: Any?) {
        val clickedLabel = data as LabelEntity
        // The field only displays the label's text; the query itself goes by label id, still
        // limited by any chosen date range.
        findViewById<EditText>(R.id.edt_search).setText(clickedLabel.content)
        viewModel.searchByLabel(clickedLabel.id, dataKey, startTime, endTime)
        hideKeyboard()
    }

    private fun applyOriginalLabel() {
        originalLabel?.let {
            findViewById<EditText>(R.id.edt_search).setText(it.content)
            viewModel.searchByLabel(it.id, dataKey, startTime, endTime)
            hideKeyboard()
        }
    }

    private fun showDateRangePicker(start: Long, end: Long, callback: (Long, Long) -> Unit) {
        // Both bounds pass through DateUtils with a yyyy-MM-dd pattern before becoming the
        // picker's initial selection.
        val startDate = DateUtils.parseFormattedTime(start, "yyyy-MM-dd")
        val endDate = DateUtils.parseFormattedTime(end, "yyyy-MM-dd")

        val picker = MaterialDatePicker.Builder.dateRangePicker()
            .setTheme(R.style.DatePickerRangeStyle)
            .setSelection(Pair(startDate, endDate))
            .build()
        picker.addOnPositiveButtonClickListener(object : MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> {
            override fun onPositiveButtonClick(selection: Pair<Long, Long>) {
                onDateRangeSelected(callback, selection)
            }
        })
        // The picker reports back only through the positive-button listener, so dismissing it
        // leaves the range and results unchanged.
        picker.show(supportFragmentManager, picker.toString())
    }

    // The end of the range is moved to the last millisecond of its day
    private fun onDateRangeSelected(callback: (Long, Long) -> Unit, selection: Pair<Long, Long>) {
        // Both bounds of the picker's pair are asserted non-null, and a null bound throws here.
        // Example: an end date converted to X becomes X + 86,399,999.
        val startUtc = DateUtils.toUtcMillis(selection.first!!)
        val endUtc = DateUtils.toUtcMillis(selection.second!!) + 86400000 - 1
        callback.invoke(startUtc, endUtc)
    }

    private fun showLabelLayout() {
        findViewById<View>(R.id.select_label_layout).visibility = View.VISIBLE
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.edt_search).windowToken, 0)
    }

    /**
     * The 300 ms delay lets the window settle before the keyboard is shown. Each call creates its
     * own one-shot Timer, and the task runs on that timer's thread.
     */
    fun scheduleKeyboard(txtSearchKey: EditText, show: Boolean) {
        val timer = Timer()
        val task = KeyboardTask(txtSearchKey, show)
        timer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    // KeyboardTask is invoked directly rather than scheduled itself; the finally
                    // block cancels the timer even if run throws, ending its thread.
                    task.run()
                } finally {
                    timer.cancel()
                }
            }
        }, 300)
    }

    /**
     * Shows or hides the soft keyboard for one edit field; show uses SHOW_FORCED, and hide uses
     * the field's window token.
     */
    private class KeyboardTask(
        private val text: EditText,
        private val show: Boolean
    ) : TimerTask() {
        override fun run() {
            val imm = text.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (show) {
                imm.showSoftInput(text, InputMethodManager.SHOW_FORCED)
            } else {
                imm.hideSoftInputFromWindow(text.windowToken, 0)
            }
        }
    }
}
