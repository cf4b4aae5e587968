/*
 * Builds a fresh LocalNoteDataSource from the stored filters and page settings on each create
 * call, and publishes it through sourceLiveData so observers can reach the current source.
 */
package note.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.zendeza.zytnote.room.bean.NoteEntity

class NoteDataSourceFactory(
    private var noteType: String,
    private var floderId: String,
    private val pageSize: Int,
    private val pageLimit: Int
) : DataSource.Factory<String, NoteEntity>() {

    val sourceLiveData = MutableLiveData<LocalNoteDataSource>()

    override fun create(): DataSource<String, NoteEntity> {
        val source = LocalNoteDataSource(noteType, floderId, pageSize, pageLimit)

        sourceLiveData.postValue(source)

        return source
    }

}
