/*
 * Handles a notebook server response. On success it stores the book's bookId and folderId through
 * NotePrefs, and in both cases it reports the outcome with the queue entry's operateId.
 */
package app.account

import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.jbean.NoteBookResult
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.room.bean.ServerQueueEntity

internal class NoteBookSyncCallback(
    private val bookEntity: NoteBookEntity,
    private val callback: (Boolean, String) -> Unit,
    private val entity: ServerQueueEntity
) : (BaseEntity<NoteBookResult>) -> Unit {

    override fun invoke(p1: BaseEntity<NoteBookResult>) {
        if (p1.isSuccess) {
            val bookId = bookEntity.bookId
            val folderId = bookEntity.folderId
            // The prefs are refreshed only on success, and before the callback runs.
            NotePrefs.refreshBookFolder(bookId, folderId)

            callback.invoke(true, entity.operateId)
        } else {
            // Failure skips the prefs update but still passes the same operateId, with false.
            callback.invoke(false, entity.operateId)
        }
    }

}
