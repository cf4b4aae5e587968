/*
 * Pages note search results from the server, keyed by noteId: loadInitial fetches the first page
 * and loadAfter fetches the pages that follow the last loaded note, both filtered by keyword and
 * the startTime to endTime range. type picks plain search or label filtering. Progress and errors
 * are posted to networkState, and for the first page also to initialLoad. A failed load stores a
 * closure that retry() later runs on retryExecutor.
 */
package note.paging

import app.account.AppLogger
import androidx.lifecycle.MutableLiveData
import androidx.paging.ItemKeyedDataSource
import app.network.NoteListRequests
import app.network.subscribeWithError
import com.zendeza.zytnote.room.bean.NoteEntity
import java.util.concurrent.Executor

class NoteSearchDataSource(
    private val noteListApi: NoteListRequests,
    private val keyword: String,
    private val type: Int,
    private val pageSize: Int,
    private val startTime: Long,
    private val endTime: Long,
    private val retryExecutor: Executor
) : ItemKeyedDataSource<String, NoteEntity>() {
    // keep a function reference for the retry event
    private var retry: (() -> Any)? = null
    val networkState = MutableLiveData<NetworkState>()
    val totalCount: MutableLiveData<Int> = MutableLiveData()

    val initialLoad = MutableLiveData<NetworkState>()

    override fun getKey(item: NoteEntity): String = item.noteId

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<NoteEntity>) {
    }

    /**
     * Load initial data.
     */
    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<NoteEntity>) {
        // Only type 2 filters by label; type 1 and every other value search by keyword.
        val request = if (type == 1) {
            noteListApi.searchNotes(params.requestedLoadSize, keyword, pageSize, startTime, endTime)
        } else if (type == 2) {
            noteListApi.filterNotesByLabel(params.requestedLoadSize, keyword, pageSize, startTime, endTime)
        }else{
            noteListApi.searchNotes(params.requestedLoadSize, keyword, pageSize, startTime, endTime)
        }
        // Both states are set to running before subscribing, so observers see progress even if the
        // response comes back at once.
        networkState.postValue(NetworkState.running())
        initialLoad.postValue(NetworkState.running())

        request.subscribe(
            { response ->
                if (response.isSuccess) {
                    val list = response.result?.list ?: listOf()
                    retry = null
                    // Falls back to the size of this page, e.g. 20 returned notes with no total
                    // posts 20.
                    totalCount.postValue(response.result?.totalCount ?: list.size)
                    networkState.postValue(NetworkState.success())
                    initialLoad.postValue(NetworkState.success())
                    // The callback is answered only on success; after a failure the same params
                    // and callback are kept in retry so that a later retry() can finish this load.
                    callback.onResult(list)
                } else {
                    retry = { loadInitial(params, callback) }
                    val error = NetworkState.failed(response.errorCode.toString())
                    networkState.postValue(error)
                    initialLoad.postValue(error)
                }
            },
            {
                retry = { loadInitial(params, callback) }
                val error = NetworkState.failed(it.message ?: "unknown error")
                networkState.postValue(error)
                initialLoad.postValue(error)
            }
        )


    }

    /**
     * Load single page.
     */
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<NoteEntity>) {
        // Later pages report only through networkState; initialLoad keeps the first page's state.
        networkState.postValue(NetworkState.running())
        val request = if (type == 1) {
            // params.key is the noteId of the last loaded note, taken from getKey.
            noteListApi.searchNotesBefore(params.requestedLoadSize, keyword, params.key, pageSize, startTime, endTime)
        } else if (type == 2) {
            noteListApi.filterNotesByLabelBefore(params.requestedLoadSize, keyword, params.key, pageSize, startTime, endTime)
        } else{
            noteListApi.searchNotesBefore(params.requestedLoadSize, keyword, params.key, pageSize, startTime, endTime)
        }

        // doFinally logs once the request ends, whether it succeeded or failed.
        request.doFinally { AppLogger.logErrorCaller("doFinally") }
            .subscribeWithError(
                { response ->
                    if (response.isSuccess) {
                        val list = response.result?.list ?: listOf()
                        retry = null
                        networkState.postValue(NetworkState.success())
                        // An empty list here tells the paged list there is nothing further to
                        // load.
                        callback.onResult(list)
                    } else {
                        retry = { loadAfter(params, callback) }
                        networkState.postValue(
                            NetworkState.failed(
                                "error code: ${response.errorCode}"
                            )
                        )
                    }
                }
                ,
                {
                    retry = { loadAfter(params, callback) }
                    networkState.postValue(NetworkState.failed(it.message?:"unknown error"))
                }
            )
    }

    /**
     * Retry the last failed request.
     */
    fun retry() {
        val retry = this.retry
        // Cleared before running, so repeated calls launch the stored load only once; a new
        // failure sets it again.
        this.retry = null
        retry?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }

    }


}
