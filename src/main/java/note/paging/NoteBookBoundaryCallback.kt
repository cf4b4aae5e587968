/*
 * Triggers network fetches for a paged list of NoteBookEntity items when the list reaches an edge:
 * an empty list gets a first page, the end item asks for folders after its folderId, and the front
 * item asks for notebooks changed since a time kept in NotePrefs. Each fetch runs through
 * pagingHelper, whose state is exposed as networkState. Every successful page is handed to
 * handleResponse on ioExecutor, and success is recorded only after that handler finishes.
 */
package note.paging

import app.account.NotePrefs
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import callback.LoadingCallback
import app.network.NoteListRequests
import app.network.subscribeWithError
import app.network.toResourceLiveData
import app.util.DateUtils
import com.zendeza.zytnote.api.PagingRequestHelper
import com.zendeza.zytnote.model.jbean.NoteBookListBean
import com.zendeza.zytnote.room.bean.NoteBookEntity
import java.util.concurrent.Executor

class NoteBookBoundaryCallback(
    private val noteListApi: NoteListRequests,
    private val handleResponse: (Int, NoteBookListBean) -> Unit,
    private val callback:LoadingCallback<Boolean>,
    private val ioExecutor:Executor,
    private val type:Int,
    private val pageSize:Int
) : PagedList.BoundaryCallback<NoteBookEntity>() {
    val pagingHelper = PagingRequestHelper(ioExecutor)
    val networkState = pagingHelper.toResourceLiveData()
    /**
     * Set only by the initial fetch, from the server's reported total; later pages leave it
     * unchanged.
     */
    val totalCount = MutableLiveData<Int>()

    override fun onZeroItemsLoaded() {
        pagingHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL) { callback ->
            noteListApi.getNoteBooks(type,pageSize)
                .subscribeWithError({ response ->
                    totalCount.setValue(response.result.totalCount)
                    deliverResult(response.result,callback)
                }, { error -> callback.recordFailure(error) })
        }
    }

    override fun onItemAtEndLoaded(itemAtEnd: NoteBookEntity) {
        val lastFolderId = itemAtEnd.folderId
        // An end item whose folderId contains an underscore starts no request, so forward paging
        // stops there; any other id is converted with toInt() below.
        if (lastFolderId.contains("_")) {
            return
        }
        pagingHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER) { callback ->
            val folderId = itemAtEnd.folderId
            noteListApi.getNoteBooksAfterFolder(type, folderId.toInt(), pageSize)
                .subscribeWithError({ response ->
                    deliverResult(response.result,callback)
                }, {
                        error -> callback.recordFailure(error)
                    })
        }
    }

    override fun onItemAtFrontLoaded(itemAtFront: NoteBookEntity) {
        pagingHelper.runIfNotRunning(PagingRequestHelper.RequestType.BEFORE) { callback ->
            noteListApi.getNoteBooksSince(type, NotePrefs.instance.getNoteBookLatestGetTime(), pageSize)
                .subscribeWithError({ response ->
                    deliverResult(response.result,callback)
                    // deliverResult only schedules the handling on ioExecutor, so this new time is
                    // saved before handleResponse has processed the page.
                    NotePrefs.instance.setNoteBookLatestGetTime(DateUtils.currentTime())
                }, { error -> callback.recordFailure(error) })
        }
    }

    private fun deliverResult(
        noteList: NoteBookListBean,
        callback: PagingRequestHelper.Request.Callback
    ) {

        // handleResponse runs on ioExecutor. recordSuccess() is reported only after it returns, so the
        // request counts as running until the page is handled.
        ioExecutor.execute {
            handleResponse.invoke(pageSize,noteList)
            callback.recordSuccess()
        }

    }
}
