/*
 * Keeps notes, their cached stroke, recording and thumbnail files, and their pending server work
 * in step. It writes notes to the Room database, registers upload tasks for cached files, and
 * records each change either through ServerQueueSync.enqueueOperation or as a row in the server
 * queue table. UI edits arrive through dispatchOperation, which picks a handler by operation type
 * and returns LiveData holding a NetworkState whose tag repeats that type. Offline pen data goes
 * through syncOfflineNotes, which merges it into existing page notes, chains moves into new notes,
 * or renames new notes in bulk. Types 6, 7 and 9 read the public fields noteIds, pendingRecordId,
 * recordFile and pendingNotes, so callers set these first.
 */
package note.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendeza.lib.pen.cache.NoteCacheModel
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.FileBean
import com.zendeza.zytnote.model.Notebg
import com.zendeza.zytnote.model.OfflineDataBean
import com.zendeza.zytnote.model.jbean.DefaultShareEmailBean
import com.zendeza.zytnote.model.jbean.DocFileBean
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.ServerQueueEntity
import app.account.AccountManager
import app.account.AppLogger
import app.account.KeyedTag
import app.account.NoteCacheMerger
import app.account.ServerQueueSync
import app.download.DownloadTask
import app.download.FileDownloadHelper
import app.download.OssFileManager
import app.download.UploadTask
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import app.network.NoteRequests
import app.network.subscribe
import app.callback.ResultCallback
import app.util.AppUtils
import app.util.DateUtils
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ImageUtils2
import app.notes.viewmodel.NoteEditViewModel
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

/**
 * NoteEdit Repository
 */
class EditNoteRepository(
    db: RoomAiWriterDatabase
    , editNoteApi: NoteRequests
) {
    /**
     * Public so callers can reach the same Room instance; every DAO access in this class goes
     * through this field.
     */
    val database: RoomAiWriterDatabase = db
    private val editNoteApi: NoteRequests = editNoteApi

    //录音文件
    var recordFile: ResultCallback? = null
    /**
     * Read by dispatchOperation type 7 and force-unwrapped there, so it must be non-null before
     * that call. An empty value makes removeRecordFile match the recording by local path instead
     * of by cloud id.
     */
    var pendingRecordId: String? = null
    /**
     * Consumed by dispatchOperation type 6 for batch deletion. It may be null: when logged out
     * only the deletion event is posted, and when logged in no rows or queue entries are touched.
     */
    var noteIds: List<String>? = null
    /**
     * Consumed by dispatchOperation type 9. An empty list still inserts one server queue row with
     * an empty edit list.
     */
    var pendingNotes: List<NoteEntity> = ArrayList()

    /**
     * Incremented once for each offline page matched to an existing note, and once more per sync
     * that produced new notes; it is not reset between syncs.
     */
    private var existingNoteCount = 0

    /**
     * These two fields hold the state of one sequential offline chain at a time. syncOfflineNotes
     * fills the list and zeroes the index, and each finished cache callback in uploadOfflineNote
     * advances the index and starts the next item, so a second sync started meanwhile resets both.
     */
    private var offlineDataList = mutableListOf<OfflineDataBean>()
    private var offlineIndex = 0


    /**
     * 下载笔记缓存
     */
    fun downloadNoteCache(note: NoteEntity, downloadCallBack: () -> Unit): Boolean {
        val downloadTasks = ArrayList<DownloadTask>()
        // mkdir creates only the last folder level, so the parent cache directory must already
        // exist.
        val cacheFolder = PenCacheManager.getInstance().getCacheFolder(note.noteId)
        if (!cacheFolder.exists()) {
            cacheFolder.mkdir()
        }
        // Example: a-b-c-d.png splits on '-' into four parts and counts, while note.png does not.
        // A single match is enough to trigger deletion of every png in the folder, matching or
        // not.
        val cacheFiles = cacheFolder.listFiles().filter {
            it.name.let { name ->
                name.contains("png") && name.split("-").size == 4
            }
        }
        // The deletion filter uses contains, so any file whose name merely includes png is
        // removed, not only names ending in .png.
        if (cacheFiles.isNotEmpty()) {
            //删除本地所有png文件
            cacheFolder.listFiles().filter {
                it.name.contains("png")
            }.forEach {
                it.delete()
            }
        }
        //笔画文件下载
        val strokeFile = note.dotFiles
        // A download is queued only when no file of the same name exists in the cache folder, so
        // an existing local copy is kept as it is.
        strokeFile?.let {
            File(cacheFolder, it.name).let {
                if (!it.exists()) {
                    OssFileManager.getInstance()
                            .getSignedUrl(
                                    strokeFile.fileUrl,
                                    strokeFile.objectKey
                            ) { url ->
                                downloadTasks.add(
                                        DownloadTask(
                                                url!!,
                                                it.path
                                        )
                                )
                            }
                }
            }
        }
        //录音下载
        note.recordFiles?.forEach {
            File(cacheFolder, it.name).let { file ->
                if (!file.exists()) {
                    OssFileManager.getInstance()
                            .getSignedUrl(
                                    it.fileUrl,
                                    it.objectKey
                            ) { url ->
                                downloadTasks.add(
                                        DownloadTask(
                                                url!!,
                                                file.path
                                        )
                                )
                            }
                }
            }
        }
        // When every referenced file already exists, or the note references none, no download
        // starts and downloadCallBack is not invoked.
        if (downloadTasks.isEmpty()) {
            return false
        }
        // Each report carries result text, a progress fraction and a success flag; every report is
        // logged before it is examined.
        FileDownloadHelper.downloadFiles(downloadTasks) { result, progress, isSuc ->
            AppLogger.logError("download", "$progress.........$result")
            // downloadCallBack fires only when a report is successful and its progress is exactly
            // 1F. A successful report with any other progress is logged at error level and not
            // passed on.
            if (isSuc) {
                if (progress == 1F) {
                    downloadCallBack.invoke()
                    AppLogger.logInfo("download", "download complete.")
                } else {
                    AppLogger.logError("download", "download failed.")
                }
            }
        }
        return true
    }

    /**
     * 笔记上传
     */
    fun uploadNote(
        note: NoteEntity
        , uploadCompletedCallBack: (Boolean, String) -> Unit
    ) {
        // The note is saved first. Only a temporary note then gets the create queued and the
        // callback, so for a permanent note uploadCompletedCallBack is not invoked.
        insertOrUpdateNote(note)
        if (isTemporaryNote(note)) {
            completeUpload(note, uploadCompletedCallBack)
        }
    }

    /**
     * An id containing an underscore marks the notes handled by the create path. submitNote and
     * uploadNote queue operation 100 for them, and the delete paths enqueue nothing for them when
     * ServerQueueSync reports no pending operation.
     */
    fun isTemporaryNote(note: NoteEntity): Boolean {
        return note.noteId.contains("_")
    }

    /**
     * 将笔记内容登录到db
     */
    fun insertOrUpdateNote(note: NoteEntity) {
        // getNote by id returns a list; any match means update and none means insert, so repeated
        // calls update the row rather than insert it again.
        val query = database.noteDao().getNote(note.noteId)
        if (query.isNotEmpty()) {
            database.noteDao().update(note)
        } else {
            database.noteDao().insert(note)
        }
    }

    // =========================================================================
    // 脱机笔记同步 (Offline Note Synchronization)
    // =========================================================================

    /**
     * 同步脱机笔记
     */
    fun syncOfflineNotes(
        offlineData: ArrayList<OfflineDataBean>
        , map: HashMap<Int, String>
    ): LiveData<NetworkState> {
        // Each offline item is routed one of three ways. If its book fails checkBookIsInPenAble
        // and its page already has a note in the mapped folder, it is merged into that note. If it
        // fails the check and has no note, it is queued for the move chain. If it passes the
        // check, it becomes an in-memory note renamed later by mergeNotes.
        val newNotes = mutableListOf<NoteEntity>()
        val notesToUpdate = mutableListOf<OfflineDataBean>()
        val operationState = MutableLiveData<NetworkState>()
        for (offlineBean in offlineData) {
            // The temporary entity reuses the offline key as its id, so cache lookups by its id
            // reach the offline data's cache; it serves as the merge or rename source below.
            val newNote = NoteEntity(offlineBean.key)
            if (!AppUtils.checkBookIsInPenAble(offlineBean.bookId)) {
                // map must hold a folder id for every bookId routed to this branch; a missing
                // entry throws at the force unwrap.
                val folderId = map[offlineBean.bookId]
                val existingNote = database.noteDao()
                        .getNote(offlineBean.pageId.toString(), folderId!!)
                if (existingNote != null) {
                    existingNoteCount++
                    val recognizeEntity =
                            database.recognizeDao().getRecognizeByNoteId(existingNote.noteId)
                    // Flags the existing note's recognition record as needing upload, just as
                    // submitNote does for permanent notes.
                    if (recognizeEntity != null) {
                        recognizeEntity.isNeedUpload = true
                        database.recognizeDao().update(recognizeEntity)
                    }
                    // When ServerQueueSync reports missing files for the existing note, the merge
                    // is followed by both the 101/2 and 101/7 operations. Otherwise mergeNoteIds
                    // queues only 101/7.
                    if (ServerQueueSync.getInstance().hasMissingFiles(existingNote)) {
                        NoteCacheMerger.merge(
                                existingNote.noteId,
                                newNote.noteId
                        ) {
                            existingNote.modifyTime = DateUtils.currentMillis()
                            // The one-second delay runs after the merge callback and before the
                            // cache files are registered again. GlobalScope ties this coroutine to
                            // no lifecycle, so it keeps running after the caller is gone.
                            GlobalScope.launch {
                                delay(1000)
                                loadNoteCache(existingNote.noteId) {
                                    // This path adds 2 to the application-wide strokeWidth and 1
                                    // to pageIndex after the cache reload, using them as running
                                    // counters.
                                    MyApplication.getInstance().strokeWidth =
                                            MyApplication.getInstance().strokeWidth + 2
                                    MyApplication.getInstance().pageIndex =
                                            MyApplication.getInstance().pageIndex + 1

                                    ServerQueueSync.getInstance()
                                        .enqueueOperation(
                                            database,
                                            ServerQueueSync.getInstance().buildNoteOperation(
                                                101,
                                                2,
                                                existingNote
                                            )
                                        )
                                    ServerQueueSync.getInstance()
                                        .enqueueOperation(
                                            database,
                                            ServerQueueSync.getInstance().buildNoteOperation(
                                                101,
                                                7,
                                                existingNote
                                            )
                                        )
                                }
                            }
                        }
                    } else {
                        mergeNoteIds(
                                existingNote,
                                newNote
                        )
                    }
                } else {
                    // Pages with no note yet are only collected here; they are processed one at a
                    // time after the loop.
                    notesToUpdate.add(offlineBean)
                }
            } else {
                // Type, creation time, operate flag and default name are set only in memory. The
                // offline key's cache files are registered as upload tasks, and the note is left
                // for mergeNotes; it is not written to the database at this point.
                newNote.type = "0"
                newNote.createTime = System.currentTimeMillis()
                newNote.operate = 0
                newNote.noteName = NoteEditViewModel.defaultNoteName()
                loadNoteCache(
                        newNote.noteId
                )
                MyApplication.getInstance().strokeWidth =
                        MyApplication.getInstance().strokeWidth + 2
                newNotes.add(newNote)
            }
        }
        // Only the first item is started here, because uploadOfflineNote advances offlineIndex
        // from its own callback. With three items the index goes 0, 1, 2 and the chain stops at
        // size - 1.
        if (notesToUpdate.isNotEmpty()) {
            offlineIndex = 0
            offlineDataList.clear()
            offlineDataList.addAll(notesToUpdate)
            uploadOfflineNote(
                    notesToUpdate[offlineIndex],
                    map,
                    operationState
            )
        }
        if (newNotes.isNotEmpty()) {
            existingNoteCount++
            mergeNotes(
                    newNotes,
                    operationState
            )
        }
        // SUCCESS is posted before any asynchronous merge, move or rename finishes. A later move
        // failure reaches observers only through moveNoteFiles setting FAILED on this same
        // LiveData.
        operationState.postValue(
                NetworkState(Status.SUCCESS)
        )
        return operationState
    }

    /**
     * 笔记脱机上传同步
     */
    private fun uploadOfflineNote(
            offlineData: OfflineDataBean,
            bookIdToFolderId: HashMap<Int, String>,
            operationState: MutableLiveData<NetworkState>
    ) {
        // Builds a fresh type "2" note for the offline page in the mapped folder, with the user's
        // background index. After the offline key's cache files are registered, it moves them to
        // the new note and recurses to the next list item.
        val bookId = offlineData.bookId
        val folderId =
                bookIdToFolderId[bookId]
        val newNote = NoteEntity(NoteEditViewModel.generateId())
        newNote.type = "2"
        newNote.bookId = bookId
        newNote.pageId = offlineData.pageId
        newNote.folderId =
                folderId
        newNote.modifyTime = System.currentTimeMillis()
        val noteBackground = Notebg()
        // A pen attribute row must exist for the current uid; the force unwrap throws otherwise,
        // ending the chain at this item.
        noteBackground.virtualPageId =
                database.penAttributeDao().getPenAttributeByUserId(AccountManager.getUid())!!.noteBgIndex
                        .toString()
        newNote.noteBg = noteBackground
        loadNoteCache(offlineData.key) {
            MyApplication.getInstance().strokeWidth = MyApplication.getInstance().strokeWidth + 2
            moveNoteFiles(
                    offlineData.key,
                    newNote,
                    operationState
            )
            // Recursion stops at the last index. For a one-item list offlineIndex is 0 and size -
            // 1 is 0, so nothing further starts.
            if (offlineIndex != offlineDataList.size - 1) {
                offlineIndex = offlineIndex + 1
                uploadOfflineNote(
                        offlineDataList[offlineIndex],
                        bookIdToFolderId,
                        operationState
                )
            }
        }
    }

    // =========================================================================
    // 笔记缓存与文件上传 (Note Caching & File Uploading)
    // =========================================================================

    /**
     * 新建笔记
     */
    private fun queueNoteCreate(
        note: NoteEntity
    ): LiveData<NetworkState> {
        // Reports SUCCESS with tag 0 at once, then enqueues operation 100/-1 for the note. When
        // upload tasks are registered under the note id, a 101/7 operation is enqueued after it.
        val result = MutableLiveData<NetworkState>()
        result.postValue(
            NetworkState(
                status = Status.SUCCESS,
                tag = 0
            )
        )
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance().buildNoteOperation(
                100,
                -1,
                note
            )
        )
        if (database.uploadTaskDao().getTasksById(note.noteId).isNotEmpty()) {
            ServerQueueSync.getInstance().enqueueOperation(
                database,
                ServerQueueSync.getInstance().buildNoteOperation(
                    101,
                    7,
                    note
                )
            )
        }
        return result
    }

    /**
     * 完成上传
     */
    private fun completeUpload(
        note: NoteEntity,
        uploadCompletedCallBack: (Boolean, String) -> Unit
    ) {
        // The callback reports success with the note id before anything is queued; the queued
        // steps are the same as in queueNoteCreate.
        uploadCompletedCallBack.invoke(
            true,
            note.noteId
        )
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance().buildNoteOperation(
                100,
                -1,
                note
            )
        )
        if (database.uploadTaskDao().getTasksById(note.noteId).isNotEmpty()) {
            ServerQueueSync.getInstance().enqueueOperation(
                database,
                ServerQueueSync.getInstance().buildNoteOperation(
                    101,
                    7,
                    note
                )
            )
        }
    }

    /**
     * Fetches or builds the cache model for the note and registers one upload task for its stroke
     * file and one for its thumbnail, then calls callback. The merge paths and the offline move
     * chain depend on callback running only after both tasks are inserted.
     */
    private fun loadNoteCache(
            noteId: String,
            callback: (() -> Unit)? = null
    ) {
        // Taken once, before the cache request, so both tasks share one timestamp even if the
        // cache callback runs later.
        val currentTime = DateUtils.currentMillis()
        PenCacheManager.getInstance()
                .getOrCreateCacheData(noteId) { cacheData: NoteCacheModel ->
                    //笔画文件
                    val strokeFile = cacheData.strokeFile
                    val strokeTask = UploadTask(
                            noteId,
                            FileType.DOT_FILE
                    ).also { task ->
                        task.fileName = strokeFile.name
                        task.localPath = strokeFile.path
                        task.timestamp = currentTime
                        insertUploadTask(task)
                    }
                    //缩略图
                    val thumbnailFile = cacheData.thumbnailFile
                    val thumbnailTask = UploadTask(
                        noteId,
                        FileType.IMG_FILE
                    ).also { task ->
                        task.fileName = thumbnailFile.name
                        task.localPath = thumbnailFile.path
                        task.timestamp = currentTime
                        insertUploadTask(task)
                    }
                    callback?.invoke()
                }
    }

    /**
     * 插入上传任务数据
     */
    fun insertUploadTask(uploadTask: UploadTask) {
        database.uploadTaskDao().insert(uploadTask)
    }

    /**
     * 同步笔记编辑文件
     */
    private fun mergeNotes(
            newNotes: MutableList<NoteEntity>
            , operationState: MutableLiveData<NetworkState>
    ): LiveData<NetworkState> {
        // Gives each new note a freshly generated id: it deletes the row under the old id,
        // reinserts it under the new one, moves the cache folder and re-keys upload tasks.
        // processedNotes counts successful moves, and only when it reaches the list size is the
        // batch queued. With two notes, the second successful callback makes the count 2 and
        // triggers it; one failed move means no batch is queued.
        val processedNotes = Ref.IntRef()
        for (sourceIndex in newNotes.indices) {
            MyApplication.getInstance().pageIndex = MyApplication.getInstance().pageIndex + 1

            val sourceNote = newNotes[sourceIndex]
            val newNote = NoteEntity(NoteEditViewModel.generateId())
            newNote.type = "0"
            newNote.bookId = sourceNote.bookId
            newNote.pageId = sourceNote.pageId
            newNote.folderId = sourceNote.folderId
            newNote.modifyTime = System.currentTimeMillis()
            val noteBackground = Notebg()
            noteBackground.virtualPageId =
                database.penAttributeDao().getPenAttributeByUserId(AccountManager.getUid())!!.noteBgIndex
                    .toString()
            newNote.noteBg = noteBackground
            // The delete must use the old id before the id changes. sourceNote is mutated in
            // place, so newNotes carries the new ids into the queue row built below.
            val oldNoteId = sourceNote.noteId
            database.noteDao().delete(sourceNote)
            sourceNote.noteId = newNote.noteId
            database.noteDao().insert(sourceNote)
            PenCacheManager.getInstance().moveCache(
                oldNoteId,
                newNote.noteId
            ) { result ->
                if (result) {
                    // sourceNote.noteId was already reassigned here, so tasks move from oldNoteId
                    // to the new id.
                    PenCacheManager.getInstance().getOrCreateCacheData(newNote.noteId) {
                        moveUploadTasks(
                            oldNoteId,
                            sourceNote.noteId
                        )
                        ++processedNotes.element
                        if (processedNotes.element == newNotes.size) {
                            // One operation-15 row holds the whole renamed list, followed by a
                            // 101/7 operation per note.
                            val queueEntity = ServerQueueEntity().apply {
                                userID = AccountManager.getUid()
                                operateType = 15
                                operateDetail = -1
                                modifyTime =
                                    DateUtils.currentMillis().toString()
                                noteEditList = newNotes
                            }
                            database.serverQueueDao().insert(queueEntity)
                            for (note in newNotes) {
                                ServerQueueSync.getInstance().enqueueOperation(
                                    database,
                                    ServerQueueSync.getInstance().buildNoteOperation(
                                        101,
                                        7,
                                        note
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        return operationState
    }

    /**
     * 合并笔记id
     */
    private fun mergeNoteIds(
            sourceNote: NoteEntity,
            targetNote: NoteEntity
    ) {
        // Passes the existing note's id and the offline note's id to NoteCacheMerger.merge. On its
        // callback, after a one-second delay, the merged cache files are registered again and a
        // 101/7 operation is queued for the existing note.
        val sourceId = sourceNote.noteId
        NoteCacheMerger.merge(sourceId, targetNote.noteId) {
            sourceNote.modifyTime = DateUtils.currentMillis()
            GlobalScope.launch {
                delay(1000)
                loadNoteCache(sourceNote.noteId) {
                    MyApplication.getInstance().strokeWidth =
                            MyApplication.getInstance().strokeWidth + 2
                    MyApplication.getInstance().pageIndex =
                            MyApplication.getInstance().pageIndex + 1

                    ServerQueueSync.getInstance()
                        .enqueueOperation(
                            database,
                            ServerQueueSync.getInstance().buildNoteOperation(
                                101,
                                7,
                                sourceNote
                            )
                        )
                }
            }
        }
    }

    /**
     * 将源笔记文件移至目标笔记
     */
    private fun moveNoteFiles(
            sourceNoteId: String,
            targetNote: NoteEntity,
            operationState: MutableLiveData<NetworkState>
    ) {
        // The target row is written before the cache move, so it exists even if the move fails. On
        // success the tasks are re-keyed and 14/-1 then 101/7 are enqueued; on failure FAILED is
        // set on the shared state.
        insertOrUpdateNote(targetNote)
        PenCacheManager.getInstance().moveCache(
                sourceNoteId,
                targetNote.noteId
        ) { result ->
            if (result) {
                PenCacheManager.getInstance()
                        .getOrCreateCacheData(targetNote.noteId) {
                            moveUploadTasks(
                                    sourceNoteId,
                                    targetNote.noteId
                            )
                            MyApplication.getInstance().pageIndex =
                                    MyApplication.getInstance().pageIndex + 1

                            ServerQueueSync.getInstance().enqueueOperation(
                                database,
                                ServerQueueSync.getInstance().buildNoteOperation(
                                    14,
                                    -1,
                                    targetNote
                                )
                            )
                            ServerQueueSync.getInstance().enqueueOperation(
                                database,
                                ServerQueueSync.getInstance().buildNoteOperation(
                                    101,
                                    7,
                                    targetNote
                                )
                            )
                        }
            } else {
                // LiveData.setValue must be called on the main thread, so this depends on the
                // thread PenCacheManager uses for the moveCache callback.
                operationState.setValue(
                        NetworkState(
                                Status.FAILED,
                                "移动文件失败"
                        )
                )
            }
        }
    }

    /**
     * 移动上传任务
     */
    private fun moveUploadTasks(
            sourceNoteId: String,
            targetNoteId: String
    ) {
        // Copies each source task to a new task under the target id, keeping file type, index,
        // user and timestamp. A background image keeps its local path and gets a name from user
        // and target id, so user 7 and note n1 give 7-n1-newimage.png. Any other file is renamed
        // by the cache manager and pointed at the target's cache folder.
        val uploadTasks = database.uploadTaskDao().getTasksById(sourceNoteId)
        for (task in uploadTasks) {
            val newTask =
                    UploadTask(
                            targetNoteId,
                            task.fileType,
                            task.index
                    )
            newTask.noteId = targetNoteId
            newTask.userId = task.userId
            if (task.fileType == FileType.IMG_BG) {
                newTask.fileName = "${task.userId}-$targetNoteId-" + "newimage.png"
                newTask.localPath = task.localPath
                newTask.imagePosition = task.imagePosition
            } else {
                val cache = PenCacheManager.getInstance()
                newTask.fileName = cache.buildRenamedFileName(
                    task.fileName
                    , sourceNoteId
                    , targetNoteId
                )
                newTask.localPath = cache.getCacheFilePath(newTask.fileName, targetNoteId)
            }
            newTask.timestamp = task.timestamp
            // The copy is inserted before the original is deleted, so an interruption between the
            // two leaves a duplicate task rather than none.
            database.uploadTaskDao().insert(newTask)
            database.uploadTaskDao().delete(task)
        }
    }

    /**
     * 更新上传任务
     */
    private fun updateUploadTasks(
            operations: List<NoteEntity>,
            operationState: MutableLiveData<NetworkState>
    ) {
        // Collects every upload task of the given notes, copies each note's bookId onto its tasks
        // in memory, and uploads them all with one shared timestamp. With no tasks, SUCCESS with
        // tag 0 is posted and nothing is uploaded.
        val currentTimestamp =
                DateUtils.currentMillis()
        val uploadTasks = ArrayList<UploadTask>()
        for (operation in operations) {
            val tasks = database.uploadTaskDao().getTasksById(operation.noteId)
            for (task in tasks) {
                task.bookId = operation.bookId
            }
            uploadTasks.addAll(tasks)
        }
        if (uploadTasks.isEmpty()) {
            operationState.postValue(
                    NetworkState(
                            tag = 0,
                            status = Status.SUCCESS
                    )
            )
            return
        }
        for (task in uploadTasks) {
            task.timestamp = currentTimestamp
        }
        // This mutable float holder is handed to UploadProgressCallback together with this
        // repository, the state and the notes; that callback decides how progress and completion
        // are reported.
        val finishedUploads = Ref.FloatRef()
        OssFileManager.getInstance().uploadFiles(
                uploadTasks,
                UploadProgressCallback(
                        finishedUploads,
                        this,
                        operationState,
                        operations
                )
        )
    }

    /**
     * 根据上传任务更新笔记
     */
    fun updateSingleNoteTasks(
            note: NoteEntity,
            operationState: MutableLiveData<NetworkState>
    ) {
        // Single-note form of updateUploadTasks; results arrive on operationState.
        updateUploadTasks(listOf(note), operationState)
    }

    /**
     * 分享邮箱
     */
    fun shareNoteByEmail(mail: String, noteId: String) {
        // The success handler is empty, so no result of the share request reaches the caller.
        subscribe(editNoteApi.addShare(mail, noteId)) { }
    }

    /**
     * 删除上传任务
     */
    fun deleteUploadTasks(noteId: String, fileType: FileType) {
        // Removes every upload task of the note whose stored file type equals the enum's value.
        database.uploadTaskDao().delete(noteId, fileType.value)
    }

    // =========================================================================
    // 笔记内容与结构操作 (Note Content & Structure Operations)
    // =========================================================================

    /**
     * 创建下载任务
     */
    private fun buildDownloadTask(
            downloadUrl: String,
            savePath: String,
            progress: (Float) -> Unit
    ): BaseDownloadTask {
        // Wraps a FileDownloader task that writes to savePath and maps its events to one float
        // stream: percent while running, exactly 100F on completion and -1F on error. Example: 512
        // of 2048 bytes reports 25F. If total is 0, the float division yields NaN or infinity
        // instead of throwing.
        return FileDownloader.getImpl().create(downloadUrl)
            .setPath(savePath)
            .setCallbackProgressTimes(300)
            .setMinIntervalUpdateSpeed(400)
            .setListener(object : FileDownloadSampleListener() {
                override fun completed(task: BaseDownloadTask?) {
                    super.completed(task)
                    progress.invoke(100F)
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    super.error(task, e)
                    progress.invoke(-1F)
                }

                override fun progress(
                    task: BaseDownloadTask?,
                    current: Int,
                    total: Int
                ) {
                    super.progress(task, current, total)
                    val progress1: Float = current.toFloat() / total.toFloat() * 100
                    progress.invoke(progress1)
                }
            })
    }

    private fun downloadDocx(
            downUrl: String,
            downloadDoc: String,
            callback: (Boolean) -> Unit
    ) {

        // The target path joins saveDir directly with the name and .docx, so docDir must end with
        // a separator; /x/doc/ and report give /x/doc/report.docx.
        val saveDir = FileUtils.docDir
        val file = File(saveDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        // Only 100F and -1F reach callback, so it fires once per download, with either true or
        // false.
        val downloadTask = buildDownloadTask(
                downUrl,
                "$saveDir$downloadDoc.docx"
        ) { progress ->
            if (progress == 100F) {
                callback.invoke(true)
            } else if (progress == -1F) {
                callback.invoke(false)
            }
        }
        downloadTask.start()
    }

    /**
     * 下载doc
     */
    fun exportDoc(
            content: String,
            saveDocName: String,
            downloadCallBack: (Boolean) -> Unit
    ) {
        // Asks the server to build a document from content, then downloads the returned filepath
        // as saveDocName.docx. A failure flag or a request error also ends in
        // downloadCallBack(false).
        subscribe(editNoteApi.getDocFile2(content), { messageArray: BaseEntity<DocFileBean> ->
            if (messageArray.isSuccess) {
                // A successful response with a null result counts as a failed export.
                messageArray.getResult()?.let {
                    downloadDocx(
                            it.filepath
                            , saveDocName
                            , downloadCallBack
                    )
                } ?: downloadCallBack.invoke(false)
            } else {
                downloadCallBack.invoke(false)
            }
        }, { downloadCallBack.invoke(false) })
    }

    /**
     * 获取默认分享邮箱
     */
    fun fetchDefaultShareEmail(getDoneCallback: (Boolean, String) -> Unit) {
        // A successful response with a null result runs neither branch, so getDoneCallback is not
        // called. On failure it receives false and an empty address, and no error handler is
        // passed to subscribe.
        subscribe(editNoteApi.getShareEmail()) { messageArray: BaseEntity<DefaultShareEmailBean> ->
            if (messageArray.isSuccess) {
                messageArray.getResult()?.let {
                    getDoneCallback.invoke(
                            true,
                            it.emailForShare
                    )
                }
            } else {
                getDoneCallback.invoke(
                        false,
                        ""
                )
            }
        }
    }


    /**
     * 获取最后一个NoteEntity
     */
    fun getLastNote2(): NoteEntity? {
        // A null list is treated as empty. The first element is returned, so which note counts as
        // last depends on the DAO query's ordering.
        val notes = database.noteDao().lastNote.orEmpty()
        return if (notes.isNotEmpty()) notes[0] else null
    }

    fun dispatchOperation(operateType: Int, note: NoteEntity): LiveData<NetworkState> {
        // Selects the handler by operateType. Types 6 and 9 ignore note and read noteIds and
        // pendingNotes, while type 7 reads pendingRecordId, which must be non-null, and
        // recordFile. Any other value, such as 1 or 8, returns a fresh LiveData that never
        // receives a value.
        var result: LiveData<NetworkState> = MutableLiveData()

        when(operateType){
            0->{
                result = submitNote(note)
            }
            2->{
                result = removeNote(note)
            }
            3->{
                result = deleteNote(note)
            }
            4->{
                result = updateNoteBg(note)
            }
            5->{
                result = updateNoteImages(note)
            }
            6->{
                result = deleteNotes(noteIds)
            }
            //删除该笔记的指定录音文件
            7->{
                result = removeRecordFile(note,pendingRecordId!!, recordFile)
            }
            9->{
                result = syncNoteEdits(pendingNotes)
            }
        }
        return result
    }

    /**
     * 笔记处理
     */
    fun submitNote(note: NoteEntity): LiveData<NetworkState> {
        // The note is saved first. A temporary note with no pending operation is queued as a
        // create. A temporary note that already has one falls through to the edit path, and a
        // permanent note has its recognition record flagged before that same path.
        insertOrUpdateNote(note)
        if (isTemporaryNote(note)) {
            if (!ServerQueueSync.getInstance().hasPendingNoteOperation(database, note.noteId)) {
                return queueNoteCreate(note)
            }
        } else {
            val recognizeEntity = database.recognizeDao().getRecognizeByNoteId(note.noteId)
            if (recognizeEntity != null) {
                recognizeEntity.isNeedUpload = true
                database.recognizeDao().update(recognizeEntity)
            }
        }
        return createNoteLocally(note)
    }

    /**
     * 创建笔记
     */
    private fun createNoteLocally(
        note: NoteEntity
    ): LiveData<NetworkState> {
        // Updates the folder's book link and reports SUCCESS with tag 0 synchronously. It then
        // enqueues 101/0 and, if the note has upload tasks, 101/7.
        val operationState = MutableLiveData<NetworkState>()
        updateFolderBook(note)
        operationState.setValue(
                NetworkState(
                        status = Status.SUCCESS,
                        tag = 0
                )
        )
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance().buildNoteOperation(
                101,
                0,
                note
            )
        )
        if (database.uploadTaskDao().getTasksById(note.noteId).isNotEmpty()) {
            ServerQueueSync.getInstance().enqueueOperation(
                database,
                ServerQueueSync.getInstance().buildNoteOperation(
                    101,
                    7,
                    note
                )
            )
        }
        return operationState
    }

    private fun updateFolderBook(
            note: NoteEntity,
    ) {
        // A null folderId returns early. Only the first folder row is examined: if its bookId is
        // -1 it takes the note's bookId and a new modify time, so folder f1 with -1 and a note in
        // book 12 stores 12. A folder already holding another bookId is left untouched.
        val folderId = note.folderId ?: return
        val bookDao = database.bookDao()
        val folders = bookDao.getFolder(folderId)
        if (folders.isNotEmpty() && folders[0].bookId == -1) {
            folders[0].modifyTime = System.currentTimeMillis().toString()
            folders[0].bookId = note.bookId
            bookDao.update(folders[0])
        }
    }

    /**
     * 笔记删除
     */
    fun removeNote(
        note: NoteEntity
    ): LiveData<NetworkState> {
        // Without a uid, the note's picture directory is deleted and event 110027 is posted, and
        // the returned LiveData stays empty with no database row removed. With a uid, the row and
        // its cache are removed, tag 2 is reported, and 102/-1 is queued unless the note is
        // temporary with nothing pending.
        val operationState = MutableLiveData<NetworkState>()
        // 未登录时删除笔记
        if (!AccountManager.hasUid()) {
            // Only the returned file's parent directory is used, and that whole directory is
            // deleted.
            val file = ImageUtils2.createPicFile(
                    MyApplication.getInstance().applicationContext,
                    note.noteId,
                    1
            )
            FileUtils.deleteDirectory(file.parentFile)
            EventBus.getDefault().post(
                KeyedTag(110027)
            )
            return operationState
        }
        val db = database.noteDao()
        db.delete(note)
        PenCacheManager.getInstance().removeCache(
                note.noteId,
                true
        )
        operationState.setValue(
                NetworkState(
                        status = Status.SUCCESS,
                        tag = 2
                )
        )
        val queue = ServerQueueSync.getInstance()
        // A temporary note with nothing pending in the queue gets no delete operation.
        if (isTemporaryNote(note)) {
            if (!queue.hasPendingNoteOperation(database, note.noteId)) {
                return operationState
            }
        }
        queue.enqueueOperation(
            database,
            queue.buildNoteOperation(
                102,
                -1,
                note
            )
        )
        return operationState
    }

    /**
     * 笔记删除
     */
    private fun deleteNote(note: NoteEntity): LiveData<NetworkState> {
        // Unlike removeNote, this keeps the cache files, has no logged-out branch, reports tag 3
        // and enqueues 101/6 instead of 102/-1.
        val operationState = MutableLiveData<NetworkState>()
        database.noteDao().delete(note)
        operationState.setValue(
                NetworkState(
                        status = Status.SUCCESS,
                        tag = 3
                )
        )
        val queue = ServerQueueSync.getInstance()
        if (isTemporaryNote(note)) {
            if (!queue.hasPendingNoteOperation(database, note.noteId)) {
                return operationState
            }
        }
        queue.enqueueOperation(
            database,
            queue.buildNoteOperation(
                101,
                6,
                note
            )
        )
        return operationState
    }

    /**
     * 删除多个笔记
     */
    private fun deleteNotes(noteIds: List<String>?): LiveData<NetworkState> {
        // SUCCESS with tag 2 is set before any work, so it is reported even when noteIds is null
        // or empty.
        val operationState = MutableLiveData<NetworkState>()
        operationState.setValue(
                NetworkState(
                        status = Status.SUCCESS,
                        tag = 2
                )
        )
        if (!AccountManager.hasUid()) {
            if (noteIds != null) {
                for (id in noteIds) {
                    val file = ImageUtils2.createPicFile(
                            MyApplication.getInstance().applicationContext,
                            id,
                            1
                    )
                    FileUtils.deleteDirectory(file.parentFile)
                }
            }
            EventBus.getDefault().post(
                KeyedTag(110027)
            )
            return operationState
        }
        // A temporary note that has a local row is dropped from noteIdsToRemove and gets its own
        // 102/-1 only if something is pending. The remaining ids, including ids with no local row,
        // go into one operation-103 row. Example: ids a, b_1 and c, with b_1 stored locally,
        // produce one row listing a and c.
        val noteIdsToRemove =
                ArrayList<String>()
        if (noteIds != null) {
            noteIdsToRemove.addAll(noteIds)
            for (noteId in noteIds) {
                val notes = database.noteDao().getNote(noteId)
                if (notes.isNotEmpty()) {
                    val note = notes[0]
                    database.noteDao().delete(note)
                    PenCacheManager.getInstance().removeCache(
                        note.noteId,
                        true
                    )
                    if (isTemporaryNote(note)) {
                        val queue = ServerQueueSync.getInstance()
                        if (queue.hasPendingNoteOperation(database, note.noteId)) {
                            ServerQueueSync.getInstance().enqueueOperation(
                                database,
                                ServerQueueSync.getInstance().buildNoteOperation(
                                    102,
                                    -1,
                                    note
                                )
                            )
                        }
                        noteIdsToRemove.remove(noteId)
                    }
                }
            }
            if (noteIdsToRemove.size > 0) {
                val queueEntity =
                        ServerQueueEntity()
                queueEntity.userID = AccountManager.getUid()
                queueEntity.operateType = 103
                queueEntity.noteList = noteIdsToRemove
                queueEntity.modifyTime = DateUtils.currentMillis().toString()
                database.serverQueueDao().insert(queueEntity)
            }
        }
        return operationState
    }

    /**
     * 笔记背景
     */
    private fun updateNoteBg(
            note: NoteEntity
    ): LiveData<NetworkState> {
        // Copies only the background and a fresh modify time onto the stored row, leaving its
        // other columns as stored, then queues 101/5 with the passed note. getNote must return at
        // least one row; an unknown id throws at index 0.
        val LongClickState = MutableLiveData<NetworkState>()
        note.modifyTime = System.currentTimeMillis()
        val notes = database.noteDao().getNote(note.noteId)
        notes[0].noteBg = note.noteBg
        notes[0].modifyTime = System.currentTimeMillis()
        database.noteDao().update(notes[0])
        LongClickState.setValue(
                NetworkState(
                        status = Status.SUCCESS,
                        tag = 4
                )
        )
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance().buildNoteOperation(
                101,
                5,
                note
            )
        )
        return LongClickState
    }

    /**
     * 笔记图片更新
     */
    private fun updateNoteImages(note: NoteEntity): LiveData<NetworkState> {
        // Passes null to setImageInfo on newimageFiles and stamps the note and its preview image
        // with the current time. It then saves the whole note, reports tag 5 and enqueues 101/12.
        val LongClickState = MutableLiveData<NetworkState>()
        note.newimageFiles?.setImageInfo(null)
        note.modifyTime = System.currentTimeMillis()
        val fileBean = note.imageFiles?.preview
        fileBean?.modifyTime = System.currentTimeMillis()
        database.noteDao().update(note)
        LongClickState.setValue(
                NetworkState(
                        status = Status.SUCCESS,
                        tag = 5
                )
        )
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance().buildNoteOperation(
                101,
                12,
                note
            )
        )
        return LongClickState
    }

    /**
     * The callback reports true on both branches and runs before any queue write. With a record
     * id, a 101/4 row carrying the new name is inserted directly and the note's cloud state is set
     * to 2; with an empty id nothing is stored or queued.
     */
    fun updateRecordName(
            noteId: String,
            recordName: String,
            recordId: String,
            updateCallback: (Boolean) -> Unit
    ) {
        if (recordId.isNotEmpty()) {
            updateCallback.invoke(true)
            val operation = ServerQueueEntity().apply {
                operateId = noteId
                userID = AccountManager.getUid()
                operateType =
                    101
                operateDetail = 4
                this.recordId = recordId
                editName = recordName
                modifyTime = DateUtils.currentMillis().toString()
            }
            database.serverQueueDao().insert(operation)
            ServerQueueSync.getInstance().updateCloudState(
                database,
                operation.operateId,
                2
            )
        } else {
            updateCallback.invoke(true)
        }
    }

    /**
     * One operation-16 row with the full list is written first. Then each note is saved and gets
     * its own 101/7 operation, and tag 9 is set synchronously after all of them.
     */
    private fun syncNoteEdits(
        notes: List<NoteEntity>
    ): LiveData<NetworkState> {
        val result = MutableLiveData<NetworkState>()
        val operation = ServerQueueEntity()
        operation.userID = AccountManager.getUid()
        operation.operateType = 16
        operation.operateDetail = -1
        operation.modifyTime =
            DateUtils.currentMillis().toString()
        operation.noteEditList = notes
        database.serverQueueDao().insert(operation)
        for (note in notes) {
            insertOrUpdateNote(note)
            ServerQueueSync.getInstance().enqueueOperation(
                database,
                ServerQueueSync.getInstance().buildNoteOperation(
                    101,
                    7,
                    note
                )
            )
        }
        result.setValue(NetworkState(status = Status.SUCCESS, tag = 9))
        return result
    }

    //删除该笔记的该录音文件
    private fun removeRecordFile(
        oldNote: NoteEntity,
        recordId: String,
        callback: ResultCallback?
    ): LiveData<NetworkState> {
        // With an empty recordId, the recording is matched by local path: list entries and audio
        // upload tasks equal to recordFile's path are removed, and no server operation is queued.
        // With an id, entries are removed by id, a 101/3 row is inserted and the cloud state is
        // set to 2. Both branches end with SUCCESS and tag 7.
        val result = MutableLiveData<NetworkState>()
        if (recordId.isNullOrEmpty()) {
            //根据本地路径删除录音
            val recordFiles = oldNote.recordFiles as MutableList<FileBean>?
            if (recordFiles != null) {
                // recordFiles is cast to MutableList, so a read-only list at runtime would make
                // iterator.remove throw UnsupportedOperationException.
                val recordsIterator = recordFiles.iterator()
                while (recordsIterator.hasNext()) {
                    val audio = recordsIterator.next()
                    // If callback or its file is null, the comparison is against null, so only
                    // entries whose fileUrl is null are removed.
                    if (audio.fileUrl == callback?.file?.path) {
                        recordsIterator.remove()
                    }
                }
            }
            oldNote.modifyTime = System.currentTimeMillis()
            val dao = database.uploadTaskDao()
            val tasks = dao.getTasksById(oldNote.noteId)
            for (task2 in tasks) {
                if (task2.fileType == FileType.AUDIO_FILE) {
                    // The same null rule applies here: with no callback file, only audio tasks
                    // with a null localPath are deleted.
                    if (task2.localPath == callback?.file?.path) {
                        dao.delete(task2)
                    }
                }
            }
            // The note is saved only after its list entries and matching tasks are pruned,
            // carrying the modifyTime set above.
            database.noteDao().update(oldNote)
        } else {
            //根据云端recordId删除录音
            val recordFiles = oldNote.recordFiles as MutableList<FileBean>?
            if (recordFiles != null) {
                val recordsIterator = recordFiles.iterator()
                while (recordsIterator.hasNext()) {
                    val audio = recordsIterator.next()
                    val ele = audio.id
                    if (ele == recordId) {
                        recordsIterator.remove()
                    }
                }
            }
            oldNote.modifyTime = System.currentTimeMillis()
            // The note row is saved before the queue row is inserted and the cloud state is
            // updated for its id.
            database.noteDao().update(oldNote)
            val queueEntity = ServerQueueEntity()
            queueEntity.userID = AccountManager.getUid()
            queueEntity.operateType = 101
            queueEntity.operateDetail = 3
            queueEntity.operateId = oldNote.noteId
            queueEntity.recordId = recordId
            queueEntity.modifyTime = DateUtils.currentMillis().toString()
            database.serverQueueDao().insert(queueEntity)
            ServerQueueSync.getInstance().updateCloudState(
                database,
                queueEntity.operateId,
                2
            )
        }
        result.setValue(
            NetworkState(
                tag = 7,
                status = Status.SUCCESS
            )
        )
        return result
    }

    companion object

}
