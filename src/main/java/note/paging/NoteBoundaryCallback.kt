/*
 * Fetches notes from the server when the paged list of local notes reaches its end, loads empty,
 * or loads its front item, and hands each response to handleResponse on the IO executor. Each
 * trigger is skipped while the sync queue has pending operations, and the end and empty triggers
 * are also skipped when the folder id contains an underscore. The request helper allows one
 * request of each type at a time and its status feeds networkState. The initial load also
 * publishes the server's total count.
 */
package note.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

import app.account.NotePrefs
import app.account.ServerQueueSync
import app.network.NoteListRequests
import app.network.toResourceLiveData
import app.network.subscribeWithError
import app.util.DateUtils

import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.api.PagingRequestHelper
import com.zendeza.zytnote.model.NoteListBean
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

import java.util.concurrent.Executor

class NoteBoundaryCallback(
    private val noteListApi: NoteListRequests,
    private val handleResponse: (NoteListBean) -> Unit,
    private val sortType: Int,
    private val ioExecutor: Executor,
    private val userId: Int,
    private val pageIndex: Int,
    private val folderId: String
) : PagedList.BoundaryCallback<NoteEntity>() {
    val requestHelper = PagingRequestHelper(ioExecutor)
    val networkState = requestHelper.toResourceLiveData()
    val totalCountLiveData = MutableLiveData<Int>()

    /**
     * Only the folder id "0" is used as given. Any other value is replaced by the stored folder id
     * looked up with sortType, so with folderId "12" the constructor value is ignored.
     */
    private fun resolveFolderId(): String {
        if (this.folderId == "0")
            return this.folderId

        return NotePrefs.instance.getBookFolderId(bookId = this.sortType)
    }

    override fun onItemAtEndLoaded(itemAtEnd: NoteEntity) {
        // pending缓存在的时候,不要拉取新数据
        if (ServerQueueSync.getInstance().hasPendingOperations(RoomAiWriterDatabase.getInstance(MyApplication.instance()))) {
            return
        }
        if (resolveFolderId().contains("_"))
            return
        // A second end-of-list trigger while an AFTER request is in flight is dropped, not queued.
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER) {
            requestAfter(itemAtEnd, it)
        }
    }

    override fun onZeroItemsLoaded() {
        // pending缓存在的时候,不要拉取新数据
        if (ServerQueueSync.getInstance().hasPendingOperations(RoomAiWriterDatabase.getInstance(MyApplication.instance()))) {
            return
        }
        if (resolveFolderId().contains("_"))
            return
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL) {
            requestInitial(it)
        }
    }

    /**
     * Unlike the other triggers, this one skips the folder-id check and fetches by the last stored
     * fetch time rather than by folder.
     */
    override fun onItemAtFrontLoaded(itemAtFront: NoteEntity) {
        // pending缓存在的时候,不要拉取新数据
        if (ServerQueueSync.getInstance().hasPendingOperations(RoomAiWriterDatabase.getInstance(MyApplication.instance()))) {
            return
        }
        requestHelper.runIfNotRunning(PagingRequestHelper.RequestType.BEFORE) {
            requestBefore(it)
        }
    }

    private fun requestAfter(
        itemAtEnd: NoteEntity,
        callback: PagingRequestHelper.Request.Callback
    ) {
        // The id of the last loaded note serves as the cursor for the next page.
        noteListApi.getNoteListByFolder(
            userId,
            itemAtEnd.noteId,
            noteType = pageIndex,
            folderId = resolveFolderId()
        ).subscribeWithError({
            dispatchResult(it.result, callback)
        }, {
            callback.recordFailure(it)
        })
    }

    private fun requestBefore(
        callback: PagingRequestHelper.Request.Callback
    ) {
        noteListApi.getLatestNotes(
            userId, NotePrefs.instance.getNoteListLatestGetTime()
        ).subscribeWithError({
            dispatchResult(it.result, callback)
            // The time is saved only on success, so after a failure the next call asks again from
            // the same time. It is saved once the result is queued, before handleResponse has
            // finished.
            NotePrefs.instance.setNoteListLatestGetTime(DateUtils.currentMillis())
        }, {
            callback.recordFailure(it)
        })
    }

    private fun requestInitial(
        callback: PagingRequestHelper.Request.Callback
    ) {
        noteListApi.getNoteListInFolder(userId, noteType = pageIndex, folderId = resolveFolderId())
            .subscribeWithError({
                totalCountLiveData.value = it.result.totalCount

                dispatchResult(it.result, callback)
            }, {
                callback.recordFailure(it)
            })
    }

    private fun dispatchResult(
        response: NoteListBean,
        callback: PagingRequestHelper.Request.Callback
    ) {
        // Success is recorded only after handleResponse returns, so the helper keeps the request
        // marked running until the response is handled.
        ioExecutor.execute {
            handleResponse(response)
            callback.recordSuccess()
        }
    }
}
