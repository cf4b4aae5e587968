/*
 * Calls NoteCacheMerger.merge with the note's id and s and passes a DirectSyncThunk to run next.
 * The chain has the same shape as CacheRetryAction's, and its thunk does the same steps.
 */
package app.account

import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

internal class DirectSyncAction(
    private val note: NoteEntity,
    private val s: String,
    private val sync: ServerQueueSync,
    private val database: RoomAiWriterDatabase,
    private val savedNote: NoteEntity,
    private val callback: (Boolean, String) -> Unit,
) : () -> Unit {
    fun execute() {
        NoteCacheMerger.merge(note.noteId, s, DirectSyncThunk(sync, database, s, savedNote, callback, note))
    }

    override fun invoke() {
        execute()
    }
}
