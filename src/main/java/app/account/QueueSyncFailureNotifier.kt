/*
 * Reports false with the entity's operateId on any Throwable and leaves the queue entity
 * unchanged. Its body matches QueueSyncErrorNotifier's.
 */
package app.account

import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class QueueSyncFailureNotifier(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(false, entity.operateId)
    }
}
