/*
 * Serves a paged list of NoteBookEntity items from the local Room table, keyed by folderId, for
 * one folderType. loadInitial hands over every matching row at once, loadAfter reads the same rows
 * again and returns those after the given key, and loadBefore always returns nothing.
 */
package note.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.ItemKeyedDataSource
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteBookEntity

class NoteBookFolderDataSource(private val folderType:Int) : ItemKeyedDataSource<String, NoteBookEntity>(){
    private val networkState = MutableLiveData<NetworkState>()
    private val totalCount = MutableLiveData<Int>()

    override fun getKey(item: NoteBookEntity): String = item.folderId

    /**
     * Nothing comes before the first page; the empty answer lets the boundary callback ask the
     * server for the changes since the last load.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<NoteBookEntity>) {
        callback.onResult(emptyList())
    }

    /**
     * Load initial data.
     */
    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<NoteBookEntity>
    ) {
        // requestedLoadSize is ignored; the whole query result becomes the first page.
        val folderEntitys = RoomAiWriterDatabase.getInstance(MyApplication.appContext())
            .bookDao().getAllByFolderType(folderType)

        callback.onResult(folderEntitys)
    }

    /**
     * Load single page.
     */
    override fun loadAfter(
        params: LoadParams<String>,
        callback: LoadCallback<NoteBookEntity>
    ) {
        val newList = mutableListOf<NoteBookEntity>()
        val folderEntitys = RoomAiWriterDatabase.getInstance(MyApplication.appContext())
            .bookDao().getAllByFolderType(folderType)
        val finalKey = params.key
        var isFind = false
        // Returns the items after the first match of the key, e.g. ids [a, b, c] with key b gives
        // [c]; a key not in the list gives an empty page, which ends paging; rows equal to the key
        // are never added.
        for (folderEntity in folderEntitys){
            if(folderEntity.folderId == params.key){
                isFind = true
                continue
            }else{
                if(isFind == true){
                    newList.add(folderEntity)
                }
            }
        }
        if(newList.isNotEmpty() && newList.last().folderId==finalKey){
            newList.clear()
        }

        callback.onResult(newList)
    }

}
