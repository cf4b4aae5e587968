/*
 * Calls NoteCacheMerger.merge with the note's id and s and passes a CacheClearThunk to run next.
 * That thunk renames upload tasks to the saved note's id and reports success.
 */
package app.account

import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

internal class CacheRetryAction(
    private val note: NoteEntity,
    private val s: String,
    private val sync: ServerQueueSync,
    private val database: RoomAiWriterDatabase,
    private val savedNote: NoteEntity,
    private val callback: (Boolean, String) -> Unit,
) : () -> Unit {
    fun execute() {
        NoteCacheMerger.merge(note.noteId, s, CacheClearThunk(sync, database, s, savedNote, callback, note))
    }

    override fun invoke() {
        execute()
    }
}
