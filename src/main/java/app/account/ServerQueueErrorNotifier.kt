/*
 * Turns any Throwable into a failure report carrying the queue entity's operateId, without
 * touching the queue or the database.
 */
package app.account

import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class ServerQueueErrorNotifier(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(false, entity.operateId)
    }
}
