/*
 * Serves the note list as a paged Listing backed by the Room note table, with the server supplying
 * the pages. loadData wires together a local data source factory, a boundary callback that fetches
 * more pages when local rows run out, a table observer that invalidates the current source when
 * notes change, and a trigger that refetches the first page each time it fires. Every server
 * result is written through insertResultIntoDb, which applies any delete instruction it carries
 * before inserting. Database writes from the first-page fetch run on the same single-thread
 * executor that is handed to the boundary callback.
 */
package note.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.room.InvalidationTracker
import app.account.AppLogger
import app.account.NotePrefs
import app.network.NoteListRequests
import app.network.subscribeWithError
import app.util.DateUtils
import com.zendeza.zytnote.model.NoteListBean
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import java.util.concurrent.Executors

/**
 * Note list repository
 */
class NoteListRepository(
    private val db: RoomAiWriterDatabase,
    private val noteListApi: NoteListRequests,
    private val pageSize: Int = 20
) {

    /**
     * A single thread, so the queued database writes never overlap and run in the order they were
     * submitted.
     */
    private val diskIOExecutor = Executors.newSingleThreadExecutor()
    /**
     * Told true when fetchFolderNotes stored a non-empty list, and false on an empty or null
     * result or a request error.
     */
    var statusListener: ((Boolean) -> Unit)? = null
    /**
     * Invoked after fetchNote stores a non-empty result; a failed request never calls it.
     */
    var refreshCallback: (() -> Unit)? = null
    /**
     * Each loadData call hands its new notes-table observer to this object through replaceWith.
     */
    private val notesObserver = NewestObserver(db.invalidationTracker)
    val database: RoomAiWriterDatabase get() = db

    /**
     * The trigger value is ignored; each emission starts a fresh first-page fetch with the
     * arguments captured by loadData.
     */
    private fun switchMapRefresh(noteType: Int, folderId: String, book: Int,
                                 sortMode: Int, input: Unit?)
            : LiveData<NetworkState> = fetchFirstPage(noteType, folderId, book, sortMode)
    /**
     * Returns a new LiveData that starts as running and ends either as SUCCESS tagged with the
     * fetched count or as failed with the error message. For example, a page of 20 notes posts
     * NetworkState(tag=20, SUCCESS).
     */
    private fun fetchFirstPage(noteType: Int, folderId: String, book: Int, sortMode: Int)
            : LiveData<NetworkState> {

        ////////////////////////////////////////////////////////////////////////////////////////////////
        // Fetch the initial page and list
        ////////////////////////////////////////////////////////////////////////////////////////////////
        val networkState = MutableLiveData<NetworkState>()

        networkState.value = NetworkState.running()

        // folderId "0" is queried as is, otherwise the folder stored for the book is used
        val realFolderId = if (folderId == "0") {
            folderId
        } else {
            // Example: folderId "0" is sent as "0", while "7" is replaced by the folder stored for
            // book, and the "7" itself is not used.
            NotePrefs.getBookFolderId(book)
        }

        noteListApi.getNoteListInFolder(pageSize, noteType, realFolderId, sortMode)
                .doFinally {
                    logFinally()
                }.subscribeWithError(
                {
                    diskIOExecutor.execute {

                        // The clearing and the insert share one transaction, so readers never see
                        // the table empty between them; the fetch time is saved only after both
                        // commit.
                        db.runInTransaction {
                            db.noteDao().deleteByNoteType()
                            insertResultIntoDb(it.result)
                        }

                        NotePrefs.setNoteListLatestGetTime(DateUtils.currentMillis())
                        // postValue is needed because this runs on the disk executor rather than
                        // the main thread.
                        networkState.postValue(NetworkState(it.result.list.size, Status.SUCCESS))
                    }
                },
                {
                    networkState.value = NetworkState.failed(it.message)
                })
        return networkState
    }

    private fun logFinally() = AppLogger.logErrorCaller("doFinally")

    fun loadData(noteType: Int, folderId: String, forceRefresh: Boolean, bookId: Int,
                 sortType: Int) : Listing<NoteEntity> {
        val boundaryCallback = NoteBoundaryCallback(noteListApi,
                                                    this::insertResultIntoDb,
                                                    bookId, diskIOExecutor,
                                                    pageSize, noteType,
                                                    folderId)

        val sourceFactory = NoteDataSourceFactory(noteType.toString(), folderId, bookId, sortType)

        // Room calls onInvalidated when the notes table changes; invalidating the current source
        // makes the paged list build a new one and reload from the table.
        notesObserver.replaceWith(object : InvalidationTracker.Observer("notes") {

            override fun onInvalidated(tables: MutableSet<String>) {
                // This is null until the factory creates its first source, and in that case there
                // is nothing to invalidate.
                val sourceObj = sourceFactory.sourceLiveData.value
                if (sourceObj != null) {
                    (sourceObj as LocalNoteDataSource).invalidate()
                }
            }
        })

        // we are using a mutable live data to trigger refresh requests which eventually calls
        // refresh method and gets a new live data. Each refresh request by the user becomes a newly
        // dispatched data in refreshTrigger
        val refreshTrigger = MutableLiveData<Unit>()
        // switchMap runs fetchFirstPage only while refreshState has an active observer, and it
        // drops the previous fetch's LiveData on each new trigger.
        val refreshState = Transformations.switchMap(refreshTrigger) {
            switchMapRefresh(noteType, folderId, bookId, sortType, it)
        }

        val livePagedList = LivePagedListBuilder(sourceFactory, pageSize)
                .setBoundaryCallback(boundaryCallback)
                .build()
                
        // Setting the trigger before returning makes the first fetch start as soon as refreshState
        // is observed.
        if (forceRefresh) {
            refreshTrigger.value = null
        }

        // refresh sets the trigger again, and setValue dispatches even an unchanged null, so each
        // call refetches the first page; retry reruns every boundary-callback request that failed.
        return Listing(
                totalCount = boundaryCallback.totalCountLiveData,
                pagedList = livePagedList,
                networkState = boundaryCallback.networkState,
                refreshState = refreshState,
                refresh = {
                    refreshTrigger.value = null
                },
                retry = {
                    boundaryCallback.requestHelper.retryAllFailed()
                }
        )
    }

    /**
     * The returned notes are inserted only when the list is non-empty, and only then is
     * refreshCallback notified; errors are silently dropped.
     */
    fun fetchNote(noteId: String, folderId: String) {
        noteListApi.getNoteListByFolder(pageSize, noteId, 0, folderId)
                .subscribeWithError(
                        { body ->
                            if (body.result != null && body.result.list != null && body.result.list.isNotEmpty()) {
                                insertResultIntoDb(body.result)
                                refreshCallback?.invoke()
                            }
                        },
                        { })
    }

    /**
     * Unlike fetchFirstPage, this inserts without clearing the table first, so existing rows stay
     * unless deleteInfo says otherwise.
     */
    fun fetchFolderNotes(folderId: String) {
        noteListApi.getNoteListInFolder(pageSize, 2, folderId)
                .subscribeWithError(
                        { body ->
                            if (body.result != null && !body.result.list.isEmpty()) {
                                insertResultIntoDb(body.result)
                                statusListener?.invoke(true)
                            } else {
                                statusListener?.invoke(false)
                            }
                        },
                        { statusListener?.invoke(false) })
    }

    /**
     * A null body writes nothing; missing deleteInfo only inserts body.list. "all" clears the
     * table and inserts body.list; "increment" also inserts body.list. Other types change nothing.
     */
    private fun insertResultIntoDb(body: NoteListBean?) {
        if (null != body && null != body.deleteInfo) {
            val deleteType = body.deleteInfo.deleteType
            if (deleteType == "all") {
                db.runInTransaction {
                    db.noteDao().deleteAll()
                    db.noteDao().insert(body.list)
                }
            } else if (deleteType == "increment") {
                // One transaction, so the deletes and the insert commit together.
                db.runInTransaction { applyIncrementalDelete(body) }
            }
        } else if (null != body) {
            db.noteDao().insert(body.list)
        }
    }

    /**
     * Requires a non-null deleteInfo and runs inside the caller's transaction. Example: a
     * deleteList of [a, b] with a list of three notes gives two deletes, then one insert of three
     * rows.
     */
    private fun applyIncrementalDelete(body: NoteListBean) {
        for (nid in body.deleteInfo.deleteList) {
            AppLogger.logErrorCaller("delete note -> $nid")
            db.noteDao().delete(nid)
        }
        db.noteDao().insert(body.list)
    }

    companion object {

    }
}
