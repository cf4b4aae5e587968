/*
 * Forwards an upload reply to the callback as its isSuccess flag plus the queue entity's
 * operateId. Unlike the delete handlers, it changes no database state on either outcome.
 */
package app.account

import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class UploadResultHandler(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity,
) : (BaseEntity<Any>) -> Unit {
    fun onUploadResult(result: BaseEntity<Any>) {
        callback.invoke(result.isSuccess(), entity.operateId)
    }

    override fun invoke(result: BaseEntity<Any>) {
        onUploadResult(result)
    }
}
