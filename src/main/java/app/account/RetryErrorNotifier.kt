/*
 * On any Throwable it invokes the callback with false and the entity's operateId; it sets no
 * failureTag and updates nothing.
 */
package app.account

import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class RetryErrorNotifier(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(false, entity.operateId)
    }
}
