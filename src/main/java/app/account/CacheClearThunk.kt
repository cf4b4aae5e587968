/*
 * A continuation that renames upload tasks through sync using s and the saved note's id, then
 * reports success with the original note's id. CacheRetryAction hands it to NoteCacheMerger.merge.
 */
package app.account

import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

internal class CacheClearThunk(
    private val sync: ServerQueueSync,
    private val database: RoomAiWriterDatabase,
    private val s: String,
    private val savedNote: NoteEntity,
    private val callback: (Boolean, String) -> Unit,
    private val note: NoteEntity,
) : () -> Unit {
    fun execute() {
        sync.renameUploadTasks(database, s, savedNote.noteId)
        callback.invoke(true, note.noteId)
    }

    override fun invoke() {
        execute()
    }
}
