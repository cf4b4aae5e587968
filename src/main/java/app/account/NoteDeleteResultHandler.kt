/*
 * Applies a single note-deletion server reply. On success it deletes the note row, removes the
 * note's pen cache and deletes the queue rows with this entry's operateId. The callback always
 * receives the success flag and the operateId.
 */
package app.account

import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.EditNoteResult
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class NoteDeleteResultHandler(
    private val database: RoomAiWriterDatabase,
    private val noteEntity: NoteEntity,
    private val queueEntry: ServerQueueEntity,
    private val callback: (Boolean, String) -> Unit,
) : (BaseEntity<EditNoteResult>) -> Unit {
    fun onDeleteResult(result: BaseEntity<EditNoteResult>) {
        val success = result.isSuccess()
        if (success) {
            database.noteDao().delete(noteEntity)
            PenCacheManager.getInstance().removeCache(noteEntity.noteId, true)
            database.serverQueueDao().deleteByOperateId(queueEntry.operateId)
        }
        callback.invoke(success, queueEntry.operateId)
    }

    override fun invoke(result: BaseEntity<EditNoteResult>) {
        onDeleteResult(result)
    }
}
