/*
 * Loads a paged list of notes for one notebook and folder from NoteListRepository, using the
 * stored sort type and order, and exposes the list and its states as LiveData. setFolder sets all
 * four parameters and posts 0. setSortOrder and setFolderId change one parameter and post 1, and
 * reload posts 1 with none changed. Every post makes pageResult call loadNotes, which reads the
 * stored fields, and the switchMaps then follow the new Listing. retry calls the current Listing's
 * retry callback.
 */
package app.notes.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList
import app.network.NoteListRequests
import app.network.NoteRequests
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import note.paging.EditNoteRepository
import note.paging.Listing
import note.paging.NetworkState
import note.paging.NoteListRepository

class NoteListViewModel(application: Application) :
        AndroidViewModel(application) {

    private val database = RoomAiWriterDatabase.getInstance(application)
    private val repository =
        NoteListRepository(RoomAiWriterDatabase.getInstance(application), NoteListRequests.getInstance())
    private val sharedRepository =
        EditNoteRepository(RoomAiWriterDatabase.getInstance(application), NoteRequests.getInstance())
    private val loadTrigger = MutableLiveData<Int>()
    /**
     * These defaults are what a load uses if it is triggered before setFolder has run.
     */
    private var bookId: Int = 0
    private var folderId: String = "0"
    private var sortType: Int = -1
    private var sortOrder: Int = 1

    /**
     * Each field is assigned before the trigger, so the load started by the trigger reads the new
     * values. sort falls back to 1 when omitted.
     */
    fun setFolder(bookId: Int, folderId: String, type: Int, sort: Int = 1) {
        this.bookId = bookId
        this.folderId = folderId
        this.sortType = type
        this.sortOrder = sort
        this.loadTrigger.value = 0
    }

    fun setSortOrder(order: Int) {
        sortOrder = order
        loadTrigger.value = 1
    }

    fun setFolderId(folderId: String){
        this.folderId = folderId
        loadTrigger.value = 1
    }

    private fun loadNotes(integer: Int?): Listing<NoteEntity> {
        // Example: setFolder posts 0, so refresh is false; a following setSortOrder(2) posts 1, so
        // the same folder reloads with refresh true and sortOrder 2.
        val refresh = loadTrigger.value != null && loadTrigger.value == 1
        return repository.loadData(bookId, folderId, refresh, sortType, sortOrder)
    }

    private fun extractNotesState(c: Listing<NoteEntity>) = c.networkState
    private fun extractNotes(c: Listing<NoteEntity>) = c.pagedList
    private fun extractExtraState(c: Listing<NoteEntity>) = c.refreshState

    private val pageResult: LiveData<Listing<NoteEntity>>
    val notes: LiveData<PagedList<NoteEntity>>
    val notesState: LiveData<NetworkState>
    val extraState: LiveData<NetworkState>

    fun reload() {
        loadTrigger.value = 1
    }

    fun retry() {
        // Does nothing if no Listing has been produced yet or the Listing has no retry callback.
        pageResult.value?.retry?.invoke()
    }

    init {
        pageResult = Transformations.map(loadTrigger) { loadNotes(it) }
        notes = Transformations.switchMap(pageResult) { extractNotes(it) }
        notesState = Transformations.switchMap(pageResult) { extractNotesState(it) }
        extraState = Transformations.switchMap(pageResult) { extractExtraState(it) }
    }

}
