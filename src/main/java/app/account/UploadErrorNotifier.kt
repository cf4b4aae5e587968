/*
 * Any upload Throwable becomes a callback of false with the queue entity's operateId; the error
 * itself is dropped.
 */
package app.account

import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class UploadErrorNotifier(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback.invoke(false, entity.operateId)
    }
}
