/*
 * Chooses between two paths on p1. True switches the pen cache to noteEntity.noteId and hands the
 * id rewrite and the callback to CacheReadyCallback. False rewrites operate ids and queue ids at
 * once and leaves upload tasks untouched.
 */
package app.account

import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.model.EditNoteResult
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity

internal class NoteSyncChoiceCallback(
    private val noteEntity: NoteEntity,
    private val serverQueueSync: ServerQueueSync,
    private val database: RoomAiWriterDatabase,
    private val noteId: String,
    private val result: EditNoteResult,
    private val callback: (Boolean, String) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        if (p1) {
            // In this branch the callback fires only when switchCache invokes CacheReadyCallback,
            // which also renames the upload tasks.
            PenCacheManager.getInstance().switchCache(noteEntity.noteId, CacheReadyCallback(serverQueueSync,  database, noteId, noteEntity, result, callback))
        } else {
            serverQueueSync.replaceOperateId(database, noteId, result.noteId[0])

            serverQueueSync.replaceNoteIdInQueue(database, noteId, result.noteId[0])

            // Both branches end by reporting true with result.noteId[0].
            callback.invoke(true, result.noteId[0])
        }
    }

}
