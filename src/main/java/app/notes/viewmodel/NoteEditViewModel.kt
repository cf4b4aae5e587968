/*
 * Backs note editing: it keeps one NoteEntity, saves and uploads it through EditNoteRepository,
 * fetches its dot and record files into the pen cache folder, and records audio. Operation codes
 * set on operationTrigger reach dispatchOperation, and resultState follows the newest result.
 * Several callers first put inputs into repository fields (pendingNotes, noteIds, pendingRecordId,
 * recordFile) and only then set the code, so the repository finds them when the dispatch runs.
 * Download progress and outcome go out through uiState. The modified and downloading flags are
 * plain fields that callers and this class set.
 */
package app.notes.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.account.AppLogger
import audio.AudioEncoder
import app.callback.ResultCallback
import app.download.DownloadTask
import app.download.FileDownloadHelper
import app.download.OssFileManager
import app.download.UploadTask
import app.network.NoteRequests
import app.util.DateUtils
import app.util.RecordManager
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.model.FileBean
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import note.paging.EditNoteRepository
import note.paging.NetworkState
import java.io.File
import java.util.UUID

class NoteEditViewModel(
    val note: NoteEntity,
    application: Application
) : AndroidViewModel(application) {

    companion object {
        fun timeSuffix(): String {
            return "_${DateUtils.currentMillis()}"
        }

        /**
         * A new local note id: random hex without "-" (cache file names split on it) and the time
         * suffix, whose "_" marks the note as not yet created on the server.
         */
        fun generateId(): String {
            // The UUID string without "-" is 32 hex characters, so an id is those characters, "_",
            // then the current milliseconds.
            return UUID.randomUUID().toString().replace("-", "") + timeSuffix()
        }

        /**
         * Formats the current time with the pattern from edit_note_title_time, then appends a
         * space and the edit_note_title text.
         */
        fun defaultNoteName(): String {
            val format = MyApplication.instance.resources.getString(R.string.edit_note_title_time)
            return DateUtils.formatTimeCn(DateUtils.currentMillis(), format) + " " +
                    MyApplication.instance.resources.getString(R.string.edit_note_title)
        }
    }

    /**
     * Only trySaveNote reads this flag: while it is false, nothing is saved.
     */
    var modified = false
    var dotFileReady = false
    /**
     * Set by downloadFiles when stale png files are cleared or when the dot file has to be
     * fetched.
     */
    var downloading = false
    var isRecording = false

    val noteRepository = EditNoteRepository(
        RoomAiWriterDatabase.getInstance(application),
        NoteRequests.create()
    )

    private val operationTrigger = MutableLiveData<Int>()
    /**
     * The code is read when the trigger dispatches, and the map runs only while resultState has an
     * observer.
     */
    private val apiResult = Transformations.map(operationTrigger) {
        noteRepository.dispatchOperation(operationTrigger.value!!, note)
    }
    val resultState = Transformations.switchMap(apiResult) { it }

    fun triggerOperation2() {
        operationTrigger.value = 2
    }

    fun triggerOperation3() {
        operationTrigger.value = 3
    }

    fun triggerOperation5() {
        operationTrigger.value = 5
    }

    fun addUploadTask(uploadTask: UploadTask) {
        noteRepository.insertUploadTask(uploadTask)
    }

    /**
     * The list must be stored before code 9 is set, because the dispatch can run synchronously on
     * setValue and read pendingNotes at that moment.
     */
    fun processNotes(notes: List<NoteEntity>) {
        noteRepository.pendingNotes = notes
        operationTrigger.value = 9
    }

    fun triggerOperation4() {
        operationTrigger.value = 4
    }

    /**
     * Stores the record id and callback on the repository and then dispatches code 7. The order
     * matters for the same reason as in processNotes.
     */
    fun triggerOperation7(recordId: String?, callback: ResultCallback?) {
        noteRepository.pendingRecordId = recordId
        noteRepository.recordFile = callback
        operationTrigger.value = 7
    }

    /**
     * noteIds is set before code 6 so that the dispatched operation sees this list.
     */
    fun processNoteIds(notes: List<String>) {
        noteRepository.noteIds = notes
        operationTrigger.value = 6
    }

    /**
     * downloadFiles fills this: RUNNING with loading text, then RUNNING with percent text, then
     * SUCCESS or FAILED.
     */
    val uiState = MutableLiveData<NetworkState>()
    /**
     * Sets the same two repository fields as triggerOperation7 but dispatches nothing.
     */
    fun setUploadCallbacks(
        recordId: String?,
        callback: ResultCallback?
    ) {
        noteRepository.pendingRecordId = recordId
        noteRepository.recordFile = callback
    }

    /**
     * Overwrites createTime with the current time on every call. The callback is passed unchanged
     * to uploadNote.
     */
    fun createNote(note: NoteEntity, uploadCompletedCallBack: (Boolean, String) -> Unit) {
        if (note.noteName.isNullOrEmpty()) {
            note.noteName = defaultNoteName()
        }
        note.createTime = DateUtils.currentMillis()
        noteRepository.uploadNote(note, uploadCompletedCallBack)
    }

    /**
     * Fills a missing name, stamps modifyTime, and writes the note locally through the repository.
     */
    fun saveNote() {
        if (note.noteName.isNullOrEmpty()) {
            note.noteName = defaultNoteName()
        }
        note.modifyTime = DateUtils.currentMillis()
        noteRepository.insertOrUpdateNote(note)
    }

    /**
     * Returns true only when the note was modified and then saved. For a note of type "2" that the
     * repository calls temporary, it also needs at least one DOT_FILE upload task. For example, a
     * task list with only audio tasks returns false and saves nothing.
     */
    fun trySaveNote(): Boolean {
        if (modified) {
            if (note.type == "2" && noteRepository.isTemporaryNote(note)) {
                var hasDotFile = false
                // Scans every upload task stored under this note id. A single DOT_FILE task is
                // enough.
                noteRepository.database.uploadTaskDao().getTasksById(note.noteId)
                    .forEach { task ->
                        if (task.fileType == FileType.DOT_FILE) {
                            hasDotFile = true
                        }
                    }
                if (!hasDotFile) {
                    // 没有点阵文件的上传任务时不保存
                    return false
                }
            }
            saveNote()
            // After the local save, code 0 is dispatched, and its outcome arrives on resultState.
            operationTrigger.value = 0
            return true
        }
        return false
    }

    /**
     * Despite its name, this deletes the note's upload tasks of the given type through the
     * repository.
     */
    fun setFileType(noteId: String, fileType: FileType) {
        noteRepository.deleteUploadTasks(noteId, fileType)
    }

    /**
     * Returns true when downloads were started. Returns false after posting SUCCESS when no task
     * was queued.
     */
    fun downloadFiles(): Boolean {
        val downloadTasks = mutableListOf<DownloadTask>()
        // One cache folder per note id. mkdir creates only the last level of the path.
        val noteFolder = PenCacheManager.getInstance().getCacheFolder(note.noteId)
        if (!noteFolder.exists()) {
            noteFolder.mkdir()
        }
        if (noteFolder.listFiles() != null) {
            // If any png name splits into exactly 4 parts on "-", every png in the folder is
            // deleted. For example, "a-b-c-d.png" triggers the purge, and "page.png" is then
            // deleted along with it.
            if (noteFolder.listFiles()!!.filter { f ->
                    f.name.run {
                        endsWith("png") && split("-").size == 4
                    }
                }.isNotEmpty()) {
                downloading = true
                val downloadedDotFiles = noteFolder.listFiles()!!
                    .filter { f -> f.name.endsWith("png") }
                for (file in downloadedDotFiles) {
                    file.delete()
                }
            }
        }
        val dotFiles = note.dotFiles
        if (dotFiles != null) {
            // A name that resolves outside the note folder gives null, and that file is skipped.
            val localFile = resolveInFolder(noteFolder, dotFiles.name)
            // The dot file is fetched only when missing. Its task is added from the getSignedUrl
            // callback with the signed url.
            if (localFile != null && !localFile.exists()) {
                downloading = true
                OssFileManager.getInstance().getSignedUrl(
                    dotFiles.fileUrl,
                    dotFiles.objectKey
                ) { url -> downloadTasks.add(DownloadTask(url!!, localFile.path)) }
            }
        }
        val recordFiles = note.recordFiles
        if (recordFiles != null) {
            for (f in recordFiles) {
                // Record files whose names fall outside the folder are skipped, and ones already
                // on disk are not fetched again. Unlike the dot file, this branch leaves
                // downloading unchanged.
                val localFile = resolveInFolder(noteFolder, f.name) ?: continue
                if (!localFile.exists()) {
                    OssFileManager.getInstance().getSignedUrl(
                        f.fileUrl,
                        f.objectKey
                    ) { url -> downloadTasks.add(DownloadTask(url!!, localFile.path)) }
                }
            }
        }
        if (downloadTasks.isEmpty()) {
            uiState.postValue(NetworkState(Status.SUCCESS))
            return false
        }
        // Uses setValue, so this must run on the main thread. The progress callbacks below use
        // postValue.
        uiState.value = NetworkState(
            Status.RUNNING,
            MyApplication.instance.resources.getString(R.string.edit_note_loading)
        )
        FileDownloadHelper.downloadFiles(downloadTasks) { resultData, progress, success ->
            AppLogger.logError("download", "$progress.........$resultData")
            // Truncates: progress 0.426 gives 42 and the text "42%", and 0.999 gives 99.
            val percent = (progress * 100).toInt()
            val txt = "${percent}%"
            uiState.postValue(NetworkState(Status.RUNNING, txt))
            // When success is true, progress of exactly 1F means SUCCESS, and any other value
            // means FAILED. postValue keeps only the last pending value, so observers may miss the
            // RUNNING text posted just before.
            if (success) {
                val state = if (progress == 1F) {
                    AppLogger.logInfo("download", "download complete.")
                    NetworkState(Status.SUCCESS)
                } else {
                    AppLogger.logError("download", "download failed.")
                    NetworkState(Status.FAILED)
                }
                uiState.postValue(state)
            }
        }
        return true
    }

    /**
     * canonicalPath resolves ".." and symlinks. The added separator stops a sibling folder such as
     * "abc2" from matching "abc". For example, "../x.png" gives null, and "x.png" gives the file.
     */
    private fun resolveInFolder(folder: File, name: String?): File? {
        val file = File(folder, name)
        val basePath = folder.canonicalPath + File.separator
        return if (file.canonicalPath.startsWith(basePath)) file else null
    }

    /**
     * Returns null when there is no current cache or when startRecording throws. In the second
     * case the stack trace is printed.
     */
    fun recordAudio(onAudioRecordingCallback: AudioEncoder.AudioEncoderCallback): File? {
        val penCache = PenCacheManager.getInstance().currentCache
        val output = penCache?.createAudioFile()
        if (output != null) {
            try {
                RecordManager.startRecording(output, onAudioRecordingCallback)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return output
    }

    /**
     * Appends a FileBean marked new for RecordManager's output file, then stores an upload task
     * that points at that entry's index. Returns null when there is no output file.
     */
    fun saveAudioFile(): File? {
        val outputFile = RecordManager.getOutputFile() ?: return null
        // A null or empty list is replaced with a new mutable list before the cast and add below.
        if (note.recordFiles.isNullOrEmpty()) {
            note.recordFiles = mutableListOf()
        }
        val recordFiles = note.recordFiles as MutableList<FileBean>?
        recordFiles?.add(FileBean().apply {
            name = outputFile.name
            fileUrl = outputFile.path
            modifyTime = DateUtils.currentMillis()
            isNew = true
        })
        // The task index is the position of the entry just added: with two earlier recordings it
        // is 2.
        val uploadTask = UploadTask(note.noteId, FileType.AUDIO_FILE, recordFiles!!.size - 1)
        uploadTask.fileName = outputFile.name
        uploadTask.localPath = outputFile.path
        uploadTask.timestamp = DateUtils.currentMillis()
        // Inserts through the DAO directly instead of through the repository's insertUploadTask.
        RoomAiWriterDatabase.getInstance(getApplication<Application>()).uploadTaskDao().insert(uploadTask)
        return outputFile
    }

    init {
        // A createTime of 0 marks a new note. It gets both times and, if unnamed, the default
        // name.
        if (note.createTime == 0L) {
            note.createTime = DateUtils.currentMillis()
            note.modifyTime = DateUtils.currentMillis()
        }
        if (note.noteName.isNullOrEmpty()) {
            note.noteName = defaultNoteName()
        }
    }
}
