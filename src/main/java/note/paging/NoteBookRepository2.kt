/*
 * Builds paged notebook lists backed by Room, with NoteBookBoundaryCallback fetching more from the
 * network and loadNoteBooks replacing a folder type's rows in full. All database writes from
 * fetches run on one single-thread executor, so they apply in the order they arrive. Whenever the
 * NoteBook table changes, NoteBookTableObserver invalidates the factory's latest data source, and
 * Paging then builds a fresh one from the database.
 */
package note.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.room.InvalidationTracker
import app.account.AppLogger
import app.account.NotePrefs
import app.account.ServerQueueSync
import app.network.NoteListRequests
import app.network.subscribeWithError
import app.util.DateUtils
import com.zendeza.zytnote.model.jbean.NoteBookListBean
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteBookEntity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class NoteBookRepository2(
    val db: RoomAiWriterDatabase,
    private val noteListApi: NoteListRequests,
    private val pageSize: Int = 20
) {
    private val diskIoExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private val tableObserver = NewestObserver(db.invalidationTracker)

    fun loadData(
        refresh: Boolean,
        fileId: Int
    ): Listing<NoteBookEntity> {

        val boundaryCallback = NoteBookBoundaryCallback(
            noteListApi,
            this::insertResultIntoDb,
            this::checkRequestQueue,
            diskIoExecutor,
            pageSize,
            fileId
        )

        val dataSourceFactory = NoteBookDataSourceFactory(fileId)

        // Each call hands tableObserver an observer for the new factory, so that table changes
        // reach this listing's data source.
        tableObserver.replaceWith(NoteBookTableObserver(dataSourceFactory))

        val livePagedListBuilder =
            LivePagedListBuilder(dataSourceFactory, pageSize).setBoundaryCallback(boundaryCallback)

        val refreshTrigger = MutableLiveData<Unit>()
        // switchMap starts loadNoteBooks only once refreshState has an active observer and the
        // trigger holds a value.
        val refreshState = Transformations.switchMap(refreshTrigger) {
            loadNoteBooks(fileId)
        }

        if (refresh) {
            // Setting null still counts as a new value. setValue requires the main thread, so a
            // call with refresh set must come from that thread.
            refreshTrigger.value = null
        }

        return Listing(
            boundaryCallback.totalCount,
            livePagedListBuilder.build(),
            boundaryCallback.networkState,
            refreshState,
            { loadNoteBooks(fileId) },
            { boundaryCallback.pagingHelper.retryAllFailed() }
        )
    }


    /**
     * Fetches a first page for folderType. It reports running at once, then success after the rows
     * are stored, or failed with the error's message.
     */
    fun loadNoteBooks(folderType: Int): LiveData<NetworkState> {
        val networkState = MutableLiveData<NetworkState>()
        networkState.value = NetworkState.running()

        val result = noteListApi.getNoteBooks(pageSize, folderType)
            .doFinally {
                AppLogger.logErrorCaller("doFinally")
            }

        result.subscribeWithError({ data ->
            val executor = diskIoExecutor
            executor.execute {
                // Delete and insert share one transaction, so readers never see the folder type
                // emptied between the two steps.
                db.runInTransaction {
                    db.bookDao().deleteAllByFolderType(folderType)
                    insertResultIntoDb(folderType, data.result)
                }
                // Success is reported only after the transaction, from the disk thread, which is
                // why postValue is used.
                NotePrefs.setNoteBookLatestGetTime(DateUtils.currentMillis())
                networkState.postValue(NetworkState.success())
            }
        })
        { throwable->
            networkState.value = NetworkState.failed(throwable.message)
        }
        return networkState
    }

    /**
     * Applies a server response. A deleteType of "all" clears the folder type's rows, "increment"
     * deletes each listed key in one transaction, and any other value deletes nothing. A non-null
     * list is then inserted, and a null result changes nothing.
     */
    private fun insertResultIntoDb(folderType: Int, result: NoteBookListBean?) {
        if (result != null) {
            result.deleteInfo?.let {
                if (it.deleteType == "all") db.bookDao()
                    .deleteAllByFolderType(folderType)
                else if (it.deleteType == "increment") {
                    db.runInTransaction {
                        it.deleteList.forEach { k ->
                            AppLogger.logErrorCaller("delete note -> $k")
                            db.bookDao().delete(k)
                        }
                    }
                }
            }
            if (result.list != null) db.bookDao().insert(result.list)
        }
    }

    /**
     * Handed to the boundary callback, this returns true while ServerQueueSync reports pending
     * operations for this database.
     */
    private fun checkRequestQueue(): Boolean {
        return ServerQueueSync.getInstance().hasPendingOperations(db)
    }

    class NoteBookTableObserver(
        private val factory: NoteBookDataSourceFactory
    ): InvalidationTracker.Observer("NoteBook") {

        /**
         * currentSource is filled by postValue, so it may briefly be null or still hold the
         * previous source. When it is null, invalidation is skipped.
         */
        override fun onInvalidated(tables: MutableSet<String>) {
            factory.currentSource.value?.invalidate()
        }
    }
}
