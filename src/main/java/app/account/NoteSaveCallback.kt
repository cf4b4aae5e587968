/*
 * After a save step reports a Boolean, moves queued local data from noteId to server-side ids and
 * reports success with result.noteId[0].
 */
package app.account

import com.zendeza.zytnote.model.EditNoteResult
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

internal class NoteSaveCallback(
    private val serverQueueSync: ServerQueueSync,
    private val database: RoomAiWriterDatabase,
    private val noteId: String,
    private val noteEntity: NoteEntity,
    private val result: EditNoteResult,
    private val callback: (Boolean, String) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        if (p1) {
            // Upload tasks are copied to noteEntity.noteId only when p1 is true. The id
            // replacements below run either way.
            serverQueueSync.copyUploadTasks(database, noteId, noteEntity.noteId)
        }

        serverQueueSync.replaceOperateId(database, noteId, result.noteId[0])

        serverQueueSync.replaceNoteIdInQueue(database, noteId, result.noteId[0])

        // True is reported even when p1 was false. If result.noteId is empty, the [0] reads throw
        // first.
        callback.invoke(true, result.noteId[0])
    }

}
