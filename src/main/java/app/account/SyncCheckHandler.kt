/*
 * Branches on a boolean check. When it is true, it switches the pen cache for the note and
 * continues in NoteSyncSuccessHandler. When it is false, it asks sync to prepare the saved note's
 * files and finishes with CallbackTrueThunk.
 */
package app.account

import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

internal class SyncCheckHandler(
    private val note: NoteEntity,
    private val sync: ServerQueueSync,
    private val database: RoomAiWriterDatabase,
    private val savedNote: NoteEntity,
    private val s: String,
    private val callback: (Boolean, String) -> Unit,
) : (Boolean) -> Unit {
    fun onCheck(checked: Boolean) {
        // Each continuation ends by reporting true, with the saved note's id, once it is invoked.
        if (checked) {
            PenCacheManager.getInstance().switchCache(note.noteId, NoteSyncSuccessHandler(sync, database, s, note, callback, savedNote))
        } else {
            sync.prepareNoteFiles(database, savedNote.noteId, CallbackTrueThunk(callback, savedNote))
        }
    }

    override fun invoke(checked: Boolean) {
        onCheck(checked)
    }
}
