/*
 * Runs paged note searches over a Room database and a network source. Each search method stores
 * the search type, book filter, time range and query, and then sets searchKeyword. That value
 * feeds repository.search, which produces a Listing. The switchMaps expose its paged list, refresh
 * state, load state and total count. The fields must be written before searchKeyword, because the
 * map reads them when it dispatches.
 */
package app.notes.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList
import app.network.NoteListRequests
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import note.paging.Listing
import note.paging.NetworkState
import note.paging.NoteSearchRepository

class NoteSearchViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    private val repository: NoteSearchRepository
    private val searchKeyword = MutableLiveData<String>()
    private var searchType = 1 //1按关键字搜索 2按标签搜索 3全文搜索
    private var filterId: Int? = 0
    /**
     * All three search methods write this, and only searchByLabel compares against it.
     */
    var lastQuery: String = ""
    private var startMillis: Long = 0
    private var endMillis: Long = 0

    /**
     * Each new keyword produces a new Listing, built from whatever type, filter and time bounds
     * are set at that moment. filterId starts at 0 and is only assigned Int values.
     */
    private val searchResult: LiveData<Listing<NoteEntity>> = Transformations.map(searchKeyword) { keyword ->
        repository.search(keyword, searchType, filterId!!, startMillis, endMillis)
    }
    /**
     * These switchMaps share searchResult, so all of them move to the newest Listing together.
     */
    val pagedNotes: LiveData<PagedList<NoteEntity>> = Transformations.switchMap(searchResult) { listing -> listing.pagedList }
    private val loadState: LiveData<NetworkState> = Transformations.switchMap(searchResult) { listing -> listing.networkState }
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(searchResult) { listing -> listing.refreshState }
    val totalCount: LiveData<Int> = Transformations.switchMap(searchResult) { listing -> listing.totalCount }

    init {
        repository = NoteSearchRepository(
            RoomAiWriterDatabase.getInstance(application),
            NoteListRequests.create()
        )
    }

    fun retry() {
        // Does nothing until a Listing exists, and otherwise retries only the newest one.
        searchResult.value?.retry?.invoke()
    }

    /**
     * Always returns true. Setting an unchanged keyword still dispatches and runs a new search.
     */
    fun searchByKeyword(keyword: String, bookId: Int, startMillis: Long, endMillis: Long): Boolean {
        searchType = 1
        filterId = bookId
        lastQuery = keyword
        this.startMillis = startMillis
        this.endMillis = endMillis
        searchKeyword.value = keyword
        return true
    }

    /**
     * searchType is set before the repeat check. Searching label "7" twice therefore returns false
     * the second time, with type 2 set and no new search. The check also matches a keyword query
     * "7" from the other methods.
     */
    fun searchByLabel(labelId: String, bookId: Int, startMillis: Long, endMillis: Long): Boolean {
        searchType = 2
        if (lastQuery == labelId) return false
        filterId = bookId
        lastQuery = labelId
        this.startMillis = startMillis
        this.endMillis = endMillis
        searchKeyword.value = labelId
        return true
    }

    /**
     * Same as searchByKeyword except that the type is 3.
     */
    fun searchByFullText(keyword: String, bookId: Int, startMillis: Long, endMillis: Long): Boolean {
        searchType = 3
        filterId = bookId
        lastQuery = keyword
        this.startMillis = startMillis
        this.endMillis = endMillis
        searchKeyword.value = keyword
        return true
    }
}
