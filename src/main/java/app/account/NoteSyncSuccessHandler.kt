/*
 * The continuation SyncCheckHandler passes to switchCache. It ignores the delivered NoteCacheModel
 * and renames upload tasks using s and the note's id. It then reports success with the saved
 * note's id, the reverse of the thunks' id roles.
 */
package app.account

import com.zendeza.lib.pen.cache.NoteCacheModel
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

internal class NoteSyncSuccessHandler(
    private val sync: ServerQueueSync,
    private val database: RoomAiWriterDatabase,
    private val s: String,
    private val note: NoteEntity,
    private val callback: (Boolean, String) -> Unit,
    private val savedNote: NoteEntity,
) : (NoteCacheModel) -> Unit {
    fun onSyncDone(it: NoteCacheModel) {
        sync.renameUploadTasks(database, s, note.noteId)
        callback.invoke(true, savedNote.noteId)
    }

    override fun invoke(it: NoteCacheModel) {
        onSyncDone(it)
    }
}
