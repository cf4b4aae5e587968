/*
 * Whatever Throwable arrives, the callback gets false and the queue entity's operateId; nothing is
 * written to the database.
 */
package app.account

import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class QueueSyncErrorNotifier(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(false, entity.operateId)
    }
}
