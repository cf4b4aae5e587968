/*
 * Builds a paged notebook listing from NoteBookRepository2 each time loadTrigger receives a value,
 * and exposes that listing's paged list and network state as LiveData. setFolderType stores the
 * folder type and posts 0, while reload posts 1. Each post makes bookPages call loadBooks for a
 * fresh Listing. The switchMap chains then move observers onto that Listing's pagedList,
 * networkState and refreshState. retry forwards to the current Listing's retry callback.
 */
package app.notes.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList
import app.network.FolderApi
import app.network.NoteListRequests
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteBookEntity
import note.paging.Listing
import note.paging.NetworkState
import note.paging.NoteBookRepository
import note.paging.NoteBookRepository2

class NoteBookViewModel2(application: Application) :
        AndroidViewModel(application) {

    private val database = RoomAiWriterDatabase.getInstance(application)
    private val repository =
        NoteBookRepository2(RoomAiWriterDatabase.getInstance(application), NoteListRequests.getInstance())
    private val sharedRepository =
        NoteBookRepository(RoomAiWriterDatabase.getInstance(application), FolderApi.getInstance())
    private val loadTrigger = MutableLiveData<Int>()
    private val bookPages: LiveData<Listing<NoteBookEntity>>
    /**
     * loadBooks reads this at load time, so setFolderType assigns it before posting the trigger.
     */
    private var folderType = 0

    fun setFolderType(type: Int) {
        folderType = type
        loadTrigger.value = 0
    }

    private fun loadBooks(integer: Int?): Listing<NoteBookEntity> {
        // The trigger value picks the source: 1 from reload loads from the server, while 0 from
        // setFolderType or no value does not.
        val loadFromServer = loadTrigger.value != null && loadTrigger.value == 1
        return repository.loadData(loadFromServer, folderType)
    }

    private fun extractState(c: Listing<NoteBookEntity>) = c.networkState
    private fun extractBookList(c: Listing<NoteBookEntity>) = c.pagedList
    private fun extractExtraState(c: Listing<NoteBookEntity>) = c.refreshState

    val bookList: LiveData<PagedList<NoteBookEntity>>
    val state: LiveData<NetworkState>
    private val extraState: LiveData<NetworkState>

    fun reload() {
        loadTrigger.value = 1
    }

    fun retry() {
        // Does nothing if no Listing exists yet or the Listing has no retry callback.
        bookPages.value?.retry?.invoke()
    }

    init {
        // bookPages must be assigned first because all three switchMaps below use it as their
        // source.
        bookPages = Transformations.map(loadTrigger) { loadBooks(it) }
        bookList = Transformations.switchMap(bookPages) { extractBookList(it) }
        state = Transformations.switchMap(bookPages) { extractState(it) }
        extraState = Transformations.switchMap(bookPages) { extractExtraState(it) }
    }

}
