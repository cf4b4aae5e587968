/*
 * Screen for renaming one audio recording of a note. It reads the note, the original name, the
 * record id and the list index from intent extras, pre-fills the field, and a text watcher mirrors
 * every edit into mNewAudioName. The complete button rejects an empty name and closes at once when
 * the name is unchanged. Otherwise updateRecord asks the repository to rename, patches the
 * in-memory record list, saves, and posts an EventBus event carrying the new name and index. The
 * keyboard is raised by a one-shot timer, which onDestroy cancels.
 */
package com.zendeza.zytnote.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.notes.viewmodel.NoteEditViewModel
import app.util.ToastUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.model.jbean.RecordEventBean
import com.zendeza.zytnote.room.bean.NoteEntity
import org.greenrobot.eventbus.EventBus
import entity.EventMessage
import kotlinx.android.synthetic.main.activity_modify_audio_name.*
import java.util.Timer
import java.util.TimerTask

class ModifyAudioNameActivity : ToolbarActivity() {
    private lateinit var mCurrentNote: NoteEntity
    private lateinit var mOriginalAudioName: String
    /**
     * Left uninitialized when the original name is empty and nothing has been typed, which is why
     * the click handler checks isInitialized.
     */
    private lateinit var mNewAudioName: String
    private lateinit var mRecordId: String
    /**
     * Position of the renamed file in note.recordFiles; defaults to 0 when the extra is absent.
     */
    private var currentIndex = 0
    private var mKeyboardTimer: Timer? = null
    override fun onBackPressed() {
        super.onBackPressed()
        hideKeyboard()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_modify_audio_name)
        super.onCreate(savedInstanceState)
        // All three extras are required: a missing string extra fails on !!, and a missing note
        // fails the cast.
        mCurrentNote = intent.getSerializableExtra("arg_note_key") as NoteEntity
        mOriginalAudioName = intent.getStringExtra("key_audio_original_name")!!
        mRecordId = intent.getStringExtra("key_audio_record_id")!!
        currentIndex = intent.getIntExtra("key_current_index", 0)
        new_audio_name.isPhoneInput = false
        if (mOriginalAudioName.isNotEmpty()) {
            mNewAudioName = mOriginalAudioName
            new_audio_name.setText(mOriginalAudioName)
            // Places the cursor after the pre-filled name.
            new_audio_name.setSelection(mOriginalAudioName.length)
        }

        new_audio_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                mNewAudioName = s.toString()
                // Every change moves the cursor to the end, so an edit made mid-text leaves the
                // cursor after the last character.
                new_audio_name.setSelection(mNewAudioName.length)
            }
        })
        complete.setOnClickListener {
            // 未输入过名称时按空名称处理
            if (::mNewAudioName.isInitialized && mNewAudioName.isNotEmpty()) {
                hideKeyboard()
                // An unchanged name closes the screen without calling the repository.
                if (mNewAudioName == mOriginalAudioName) {
                    finish()
                } else {
                    updateRecord()
                }
            } else {
                ToastUtils.show(this,getString(R.string.audio_name_not_name_tips))
            }
        }

        // 显示并聚焦输入法
        showKeyboard();
    }

    override fun onDestroy() {
        // Cancelling here stops a pending keyboard task from running after the activity is gone.
        mKeyboardTimer?.cancel()
        mKeyboardTimer = null
        super.onDestroy()
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Hiding is only requested while the input method manager reports itself active.
        if (imm.isActive) {
            val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(new_audio_name.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun showKeyboard() {
        //设置可获得焦点
        new_audio_name.isFocusable = true;
        new_audio_name.isFocusableInTouchMode = true;
        //请求获得焦点
        new_audio_name.requestFocus();
        //调用系统输入法
        mKeyboardTimer?.cancel()
        mKeyboardTimer = Timer()
        // Runs 500 ms after focus is requested, on the timer's own thread rather than the main
        // thread.
        mKeyboardTimer?.schedule(object : TimerTask() {
            override fun run() {
                val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                manager.showSoftInput(new_audio_name, 0)
                // The timer is only needed once; stop its thread.
                mKeyboardTimer?.cancel()
            }
        }, 500)
    }


    /**
     * Builds a NoteEditViewModel bound to mCurrentNote through a custom factory, then renames the
     * record by id.
     */
    private fun updateRecord() {
        // 获取录音文件列表
        val noteEditViewModel: NoteEditViewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The factory ignores modelClass and always builds a NoteEditViewModel, so the
                    // cast is unchecked.
                    return NoteEditViewModel(mCurrentNote, application) as T
                }
            }).get(NoteEditViewModel::class.java)

        // 更新文件名
        noteEditViewModel.noteRepository.updateRecordName(mCurrentNote.noteId,mNewAudioName,mRecordId) {
            // it is the repository's success flag; the screen finishes in both branches.
            if (it) {
                // 更新当前音频名称
                noteEditViewModel.note.recordFiles?.get(currentIndex)?.fileName = mNewAudioName
                // Called after the in-memory entry at currentIndex gets the new name, so the saved
                // note carries it.
                noteEditViewModel.saveNote()
                val event = EventMessage<Any>()
                // Subscribers match on code 100001 and read the new name and index from the
                // RecordEventBean.
                event.code = 100001
                event.data = RecordEventBean()
                (event.data as RecordEventBean).newName = mNewAudioName
                (event.data as RecordEventBean).index = currentIndex
                EventBus.getDefault().post(event)
                ToastUtils.show(this,getString(R.string.audio_name_modify_succeed))
                setResult(RESULT_OK)
            } else {
                ToastUtils.show(this,getString(R.string.audio_name_modify_failed))
            }
            finish()
        }
    }

    companion object {
    }


}
