/*
 * Forwards a server response's isSuccess flag to the callback together with the queue entry's
 * operateId. The BaseBean payload inside the response is never read.
 */
package app.account

import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.jbean.BaseBean
import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class SimpleResultCallbackAlt3(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity
) : (BaseEntity<BaseBean>) -> Unit {

    override fun invoke(p1: BaseEntity<BaseBean>) {
        if (p1.isSuccess) {
            callback.invoke(true, entity.operateId)
        } else {
            callback.invoke(false, entity.operateId)
        }
    }

}
