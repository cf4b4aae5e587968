/*
 * Creates a NoteSearchDataSource with this factory's fixed search parameters on every create() and
 * publishes it through currentSource. The repository watches currentSource for state, refresh and
 * retry.
 */
package note.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.network.NoteListRequests
import com.zendeza.zytnote.room.bean.NoteEntity
import java.util.concurrent.Executor

class SearchDataSourceFactory(
    private val noteListApi: NoteListRequests,
    private val keyword: String,
    private val noteType: Int,
    private val sortType: Int,
    private val startTime: Long,
    private val endTime: Long,
    private val retryExecutor: Executor
) : DataSource.Factory<String, NoteEntity>() {

    val currentSource = MutableLiveData<NoteSearchDataSource>()

    override fun create(): DataSource<String, NoteEntity> {
        val source = NoteSearchDataSource(
            noteListApi = noteListApi,
            keyword = keyword,
            type = noteType,
            pageSize = sortType,
            startTime = startTime,
            endTime = endTime,
            retryExecutor = retryExecutor
        )
        // postValue delivers later on the main thread, so currentSource.value can still hold the
        // previous source right after create returns.
        currentSource.postValue(source)
        return source
    }
}
