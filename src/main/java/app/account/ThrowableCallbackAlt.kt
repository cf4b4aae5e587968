/*
 * Treats any Throwable as a failure, reporting false with the queue entry's operateId and ignoring
 * the error itself.
 */
package app.account

import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class ThrowableCallbackAlt(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity
) : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
        callback.invoke(false, entity.operateId)
    }

}
