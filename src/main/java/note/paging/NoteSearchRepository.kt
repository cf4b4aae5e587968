/*
 * Builds a network-backed paged search for notes. Each state stream of the newest data source is
 * exposed through switchMap over the factory's currentSource, so after a refresh the streams
 * follow the replacement source.
 */
package note.paging

import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.network.NoteListRequests
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 获取搜索记事本
 */
class NoteSearchRepository(
    private val db: RoomAiWriterDatabase,
    private val noteListApi: NoteListRequests
) {

    private val diskIoExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * The five threads serve as the paging fetch executor and also as the sources' retry executor.
     */
    private val networkIoExecutor = Executors.newFixedThreadPool(5)


    fun search(keyword: String, noteType: Int, sortType: Int, startTime: Long, endTime: Long): Listing<NoteEntity> {

        val dataSourceFactory = SearchDataSourceFactory(
            noteListApi,
            keyword,
            noteType,
            sortType,
            startTime,
            endTime,
            networkIoExecutor
        )

        // With the prefetch distance equal to the page size, the next page of 20 is requested once
        // access comes within 20 items of the end of the loaded data.
        val pagedListConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPageSize(DEFAULT_NETWORK_PAGE_SIZE)
            .setPrefetchDistance(DEFAULT_NETWORK_PAGE_SIZE)
            .build()

        val pagedList = LivePagedListBuilder(dataSourceFactory, pagedListConfig)
            .setFetchExecutor(networkIoExecutor)
            .build()

        return Listing(
            pagedList = pagedList,
            networkState = Transformations.switchMap(dataSourceFactory.currentSource) { it.networkState },
            refresh = { dataSourceFactory.currentSource.value?.invalidate() },
            refreshState = Transformations.switchMap(dataSourceFactory.currentSource) { it.initialLoad },
            retry = { dataSourceFactory.currentSource.value?.retry() },
            totalCount = Transformations.switchMap(dataSourceFactory.currentSource) { it.totalCount }
        )
    }

    companion object {
        private const val DEFAULT_NETWORK_PAGE_SIZE = 20
    }
}
