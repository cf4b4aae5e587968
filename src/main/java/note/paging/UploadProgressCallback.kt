package note.paging

import androidx.lifecycle.MutableLiveData
import app.download.UploadTask
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.bean.NoteEntity
import kotlin.jvm.internal.Ref

/**
 * Follows the uploads that EditNoteRepository starts for a batch of notes (operations): each
 * answer records the share of files up so far in finishedUploads; when the last one settles,
 * operationState gets SUCCESS if every file went up, FAILED otherwise.
 */
internal class UploadProgressCallback(
    private val finishedUploads: Ref.FloatRef,
    private val repository: EditNoteRepository,
    private val operationState: MutableLiveData<NetworkState>,
    private val operations: List<NoteEntity>
) : (UploadTask, String, Float, Boolean, Boolean) -> Unit {

    override fun invoke(task: UploadTask, result: String, progress: Float, allDone: Boolean, success: Boolean) {
        finishedUploads.element = progress
        if (allDone) {
            operationState.postValue(NetworkState(0, if (progress == 1f) Status.SUCCESS else Status.FAILED))
        }
    }
}
