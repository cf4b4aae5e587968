/*
 * A continuation that reports success with the note's id. SyncCheckFollowupHandler gives it to
 * prepareNoteFiles when the check comes back false.
 */
package app.account

import com.zendeza.zytnote.room.bean.NoteEntity

internal class FollowupThunk(
    private val callback: (Boolean, String) -> Unit,
    private val note: NoteEntity,
) : () -> Unit {
    fun execute() {
        callback.invoke(true, note.noteId)
    }

    override fun invoke() {
        execute()
    }
}
