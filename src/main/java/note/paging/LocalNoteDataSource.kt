/*
 * Supplies notes to a Paging item-keyed list, keyed by note id, from one of three places: Room
 * notes of a folder when folderId is not "0", notes built from folders on local storage when no
 * account uid exists, or Room notes of noteType otherwise. loadInitial hands over the whole
 * selected list at once. loadAfter reruns the same selection and returns only what follows the
 * given key, so appending stops once the last item has been delivered. Local notes come from
 * loadLocalNotes, which scans directories and sorts the notes newest first with
 * ModifyTimeComparator.
 */
package note.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.ItemKeyedDataSource
import app.account.AccountManager
import app.account.NotePrefs
import app.util.ImageUtils2
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.model.FileBean
import com.zendeza.zytnote.model.ImagesBean
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import java.io.File
import java.util.ArrayList

class LocalNoteDataSource(
    private var noteType: String,
    private var folderId: String,
    private val timeFilter: Int,
    private val sortType: Int): ItemKeyedDataSource<String, NoteEntity>() {

    private val networkState = MutableLiveData<NetworkState>()
    private val totalCount = MutableLiveData<Int>()

    /**
     * The note id is the key Paging passes back to loadAfter, which searches the reselected list
     * for it.
     */
    override fun getKey(item: NoteEntity): String {
        return item.noteId
    }

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<NoteEntity>) {
        // A folderId other than "0" queries by the folder id stored for timeFilter, and sortType 1
        // picks the time-based query. Without a uid the notes come from local storage. The
        // requested size in params is not applied, so the first load holds every matching note.
        var result:List<NoteEntity> = if(folderId != "0") {
            if(sortType == 1) {
                RoomAiWriterDatabase.getInstance(MyApplication.getInstance()).noteDao().getNoteByFolderIdTime(
                    NotePrefs.getBookFolderId(timeFilter)
                )
            } else {
                RoomAiWriterDatabase.getInstance(MyApplication.getInstance()).noteDao().getNoteByFolderId(
                    NotePrefs.getBookFolderId(timeFilter)
                )
            }
        } else if(!AccountManager.hasUid()) {
             loadLocalNotes()
        } else {
            RoomAiWriterDatabase.getInstance(MyApplication.getInstance()).noteDao().getNoteType(noteType)
        }

        val data: MutableList<NoteEntity> = ArrayList()
        var noteList = ArrayList<NoteEntity>()
        for (datum in result) {
            data.add(datum)
        }
        callback.onResult(data)
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<NoteEntity>) {
        // Repeats loadInitial's selection so that the key can be located in the same list.
        var result:List<NoteEntity> = if(folderId != "0") {
            if(sortType == 1) {
                RoomAiWriterDatabase.getInstance(MyApplication.getInstance()).noteDao().getNoteByFolderIdTime(
                    NotePrefs.getBookFolderId(timeFilter)
                )
            } else {
                RoomAiWriterDatabase.getInstance(MyApplication.getInstance()).noteDao().getNoteByFolderId(
                    NotePrefs.getBookFolderId(timeFilter)
                )
            }
        } else if(!AccountManager.hasUid()) {
            loadLocalNotes()
        } else {
            RoomAiWriterDatabase.getInstance(MyApplication.getInstance()).noteDao().getNoteType(noteType)
        }
        val data: MutableList<NoteEntity> = ArrayList()
        var noteList = ArrayList<NoteEntity>()
        var isBegin = false
        // 只取 key 之后的笔记
        for (datum in result) {
            // Example: with ids A, B, C and key B the result is [C]. Key C yields [], which ends
            // appending, and a key not in the list leaves isBegin false and also yields [].
            if(datum.noteId == params.key) {
                isBegin = true
                continue
            }

            if(isBegin) {
                data.add(datum)
            }
        }

        val key = params.key
        // If the item after the key repeats the key's id, the page is dropped so that the same
        // note is not appended again.
        if (data.isNotEmpty()) {
            if (data.first().noteId == key) {
                data.clear()
            }
        }

        callback.onResult(data)
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<NoteEntity>) {

    }

    private fun loadLocalNotes(): MutableList<NoteEntity> {
        val fileDir = ImageUtils2.getTouristDir(
            MyApplication.getInstance().applicationContext)
        // The tourist directory and each entry in it must be listable directories; otherwise
        // listFiles returns null and !! throws.
        val localFiles = File(fileDir).listFiles()!!
        val notes: MutableList<NoteEntity> = ArrayList()
        for(noteFolder in localFiles) {
            var thumbnail: File? = null
            var origin: File? = null
            for(file in noteFolder.listFiles()!!) {
                // Matches are case-sensitive substrings, and when several files match, the last
                // one listed wins. A folder lacking either file is skipped.
                if(file.name.contains("thumbnail")) {
                    thumbnail = file
                } else if(file.name.contains("Origin")) {
                    origin = file
                }
            }
            if(thumbnail == null || origin == null) continue

            // The id and the name are the folder name from its first underscore on, underscore
            // included, so "x_abc" gives "_abc". A name without an underscore makes indexOf return
            // -1, and substring then throws.
            val note = NoteEntity(noteFolder.name.substring(noteFolder.name.indexOf("_")))
            note.noteName = noteFolder.name.substring(noteFolder.name.indexOf("_"))
            note.type = "1"
            // Both timestamps come from the folder's last-modified time, and the sort below orders
            // by that value.
            note.createTime = noteFolder.lastModified()
            note.modifyTime = noteFolder.lastModified()
            val imageFiles = ImagesBean()
            val previewFile = FileBean()
            previewFile.name = thumbnail.name
            previewFile.fileUrl = thumbnail.absolutePath
            previewFile.modifyTime = thumbnail.lastModified()
            imageFiles.preview = previewFile
            note.imageFiles = imageFiles
            note.cloudState = -1

            notes.add(note)
        }

        // 按修改时间倒序
        if(notes.size > 1) {
            notes.sortWith(ModifyTimeComparator())
        }

        return notes
    }

    /**
     * Swapping the arguments makes the order descending, with the newest modifyTime first.
     */
    private class ModifyTimeComparator : Comparator<NoteEntity> {
        override fun compare(lhs: NoteEntity, rhs: NoteEntity): Int {
            return compareValues(rhs.modifyTime, lhs.modifyTime)
        }
    }
}
