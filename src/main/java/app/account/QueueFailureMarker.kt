/*
 * An error callback that sets the queue entry's failureTag to 1 and saves it. It then reports
 * failure with the entry's operateId and does not inspect the Throwable.
 */
package app.account

import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class QueueFailureMarker(
    private val queueEntry: ServerQueueEntity,
    private val database: RoomAiWriterDatabase,
    private val callback: (Boolean, String) -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        queueEntry.failureTag = 1
        database.serverQueueDao().update(queueEntry)
        callback.invoke(false, queueEntry.operateId)
    }
}
