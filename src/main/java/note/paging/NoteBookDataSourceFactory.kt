/*
 * Each create() builds a new NoteBookFolderDataSource, passing the constructor's Int as
 * folderType, and posts it to currentSource so that a table observer can invalidate the newest
 * one.
 */
package note.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.zendeza.zytnote.room.bean.NoteBookEntity

class NoteBookDataSourceFactory(
    private val pageSize: Int
) : DataSource.Factory<String, NoteBookEntity>() {

    val currentSource = MutableLiveData<NoteBookFolderDataSource>()

    override fun create(): DataSource<String, NoteBookEntity> {
        val source = NoteBookFolderDataSource(
            folderType = pageSize
        )
        currentSource.postValue(source)
        return source
    }
}
