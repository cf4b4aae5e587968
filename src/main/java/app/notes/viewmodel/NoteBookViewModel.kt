/*
 * Holds one notebook entity and turns three trigger values into repository calls whose results are
 * exposed as LiveData. Setting a trigger makes its Transformations.map call the repository with
 * that value. The map returns a LiveData, and the matching switchMap flattens it so observers
 * follow only the newest call's result. The map runs only while its state is observed. The init
 * block stamps creation and modification times on a notebook that has none.
 */
package app.notes.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.network.FolderApi
import app.util.DateUtils
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteBookEntity
import note.paging.NoteBookRepository

class NoteBookViewModel(
    var noteBook: NoteBookEntity,
    application: Application
) : AndroidViewModel(application) {

    companion object {
        /**
         * Builds "_" followed by the current time in milliseconds. The "_" is what generateId's
         * comment relies on.
         */
        fun timeSuffix(): String {
            return "_${DateUtils.currentMillis()}"
        }

        /**
         * A new local folder id, made like a local note id: its "_" marks it as not yet created
         * on the server.
         */
        fun generateFolderId(): String {
            // Folder ids therefore have the same shape as note ids: 32 hex characters, "_", then
            // milliseconds.
            return NoteEditViewModel.generateId()
        }
    }

    private val repository = NoteBookRepository(
        RoomAiWriterDatabase.getInstance(application),
        FolderApi.create()
    )
    /**
     * The Int is an operation code passed unchanged to handleOperation. setValue dispatches on
     * every call, so repeating the same code runs the operation again.
     */
    private val operationTrigger = MutableLiveData<Int>()
    private val searchTrigger = MutableLiveData<MutableList<Int>>()
    // 创建触发器
    private val saveTrigger = MutableLiveData<String>()

    private val apiResult = Transformations.map(operationTrigger) {
        // noteBook is read when the trigger dispatches, so reassigning the var before triggering
        // changes which notebook is sent.
        repository.handleOperation(operationTrigger.value!!, noteBook)
    }
    private val apiSearch = Transformations.map(searchTrigger) {
        repository.processBookIds(searchTrigger.value!!)
    }
    // 接口调用结果
    private val apiResultNote = Transformations.map(saveTrigger) {
        repository.getOrCreateNote(saveTrigger.value!!)
    }
    /**
     * Each new trigger value swaps the source to the LiveData returned by the latest call, and
     * results of earlier calls stop reaching observers.
     */
    val resultState = Transformations.switchMap(apiResult) { it }
    val searchState = Transformations.switchMap(apiSearch) { it }
    val saveState = Transformations.switchMap(apiResultNote) { it }

    /**
     * The trigger methods use setValue, so they must be called on the main thread.
     */
    fun triggerOperation2() {
        operationTrigger.value = 2
    }

    fun triggerOperation5() {
        operationTrigger.value = 5
    }

    fun triggerOperation0() {
        operationTrigger.value = 0
    }

    fun requestSave(pageIdAndFolderId: String) {
        saveTrigger.value = pageIdAndFolderId
    }

    fun requestSearch(bookId: MutableList<Int>) {
        searchTrigger.value = bookId
    }

    init {
        // A null createTime marks a new notebook. Both times are then set to the current
        // milliseconds as strings, and existing notebooks keep theirs.
        if (noteBook.createTime == null) {
            noteBook.createTime = DateUtils.currentMillis().toString()
            noteBook.modifyTime = DateUtils.currentMillis().toString()
        }
    }
}
