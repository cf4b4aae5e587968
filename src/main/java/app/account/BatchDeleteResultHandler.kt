/*
 * Applies a batch-delete server reply to the local database. On success it deletes each id's note
 * and the queue rows whose operateId equals that id, then the batch's own queue entry. On failure
 * the entry gets failureTag 1 and is updated.
 */
package app.account

import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.EditNoteResult
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class BatchDeleteResultHandler(
    private val ids: List<String>,
    private val database: RoomAiWriterDatabase,
    private val queueEntry: ServerQueueEntity,
    private val callback: (Boolean, String) -> Unit,
) : (BaseEntity<EditNoteResult>) -> Unit {
    fun onBatchDeleteResult(result: BaseEntity<EditNoteResult>) {
        val success = result.isSuccess()
        if (success) {
            ids.forEach {
                database.noteDao().delete(it)
                database.serverQueueDao().deleteByOperateId(it)
            }
            database.serverQueueDao().delete(queueEntry)
        } else {
            // On failure the entry stays in the queue and is marked rather than removed.
            queueEntry.failureTag = 1
            database.serverQueueDao().update(queueEntry)
        }
        callback.invoke(success, queueEntry.operateId)
    }

    override fun invoke(result: BaseEntity<EditNoteResult>) {
        onBatchDeleteResult(result)
    }
}
