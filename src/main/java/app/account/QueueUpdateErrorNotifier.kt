/*
 * An error handler that discards the Throwable and signals failure through the callback, keyed by
 * the queue entity's operateId.
 */
package app.account

import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class QueueUpdateErrorNotifier(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(false, entity.operateId)
    }
}
