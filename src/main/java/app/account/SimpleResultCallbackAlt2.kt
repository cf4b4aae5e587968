/*
 * Forwards a server response's isSuccess flag to the callback together with the queue entry's
 * operateId. The response body itself is never read.
 */
package app.account

import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class SimpleResultCallbackAlt2(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity
) : (BaseEntity<Any>) -> Unit {

    override fun invoke(p1: BaseEntity<Any>) {
        if (p1.isSuccess) {
            callback.invoke(true, entity.operateId)
        } else {
            callback.invoke(false, entity.operateId)
        }
    }

}
