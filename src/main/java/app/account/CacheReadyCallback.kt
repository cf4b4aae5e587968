/*
 * Runs when a NoteCacheModel is ready but never reads it. It re-points queued local data from
 * noteId to server-side ids, then reports success with the first entry of result.noteId.
 */
package app.account

import com.zendeza.lib.pen.cache.NoteCacheModel
import com.zendeza.zytnote.model.EditNoteResult
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

internal class CacheReadyCallback(
    private val serverQueueSync: ServerQueueSync,
    private val database: RoomAiWriterDatabase,
    private val noteId: String,
    private val noteEntity: NoteEntity,
    private val result: EditNoteResult,
    private val callback: (Boolean, String) -> Unit
) : (NoteCacheModel) -> Unit {

    override fun invoke(p1: NoteCacheModel) {
        // Upload tasks are renamed to noteEntity.noteId, while operate ids and queue entries below
        // take result.noteId[0]. If result.noteId is empty, reading result.noteId[0] throws before
        // the callback is reached.
        serverQueueSync.renameUploadTasks(database, noteId, noteEntity.noteId)

        serverQueueSync.replaceOperateId(database, noteId, result.noteId[0])

        serverQueueSync.replaceNoteIdInQueue(database, noteId, result.noteId[0])

        callback.invoke(true, result.noteId[0])
    }

}
