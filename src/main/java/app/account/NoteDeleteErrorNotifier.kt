/*
 * An error callback that ignores the Throwable and reports failure with the queue entity's
 * operateId. It leaves the queue entry untouched.
 */
package app.account

import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class NoteDeleteErrorNotifier(
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback.invoke(false, entity.operateId)
    }
}
