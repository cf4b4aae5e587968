/*
 * Keeps a per-user queue of pending folder and note operations in the Room database and replays
 * them against the server one row at a time on an IO coroutine. Callers build a row with
 * buildFolderOperation or buildNoteOperation, store it with enqueueOperation, and start a pass
 * with startSync. Each pass takes the first queued row, rebuilds note and notebook entities from
 * it, and sends the matching request through dispatchOperation. A success deletes the row, and a
 * failure re-inserts it with failureTag 1; either way the next pass starts at once, while an empty
 * queue or a failed head row schedules a forced retry five seconds later. When the server assigns
 * an id, every stored note, folder, queue row, cache folder and upload task that held the local id
 * is rewritten, unless the paused flag or the editingNoteId check holds the write back.
 */
package app.account

import app.util.DateUtils
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ImageUtils2
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.notes.viewmodel.NoteEditViewModel
import com.google.gson.Gson
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.model.EditNoteResult
import com.zendeza.zytnote.model.NoteListBean
import com.zendeza.zytnote.model.Notebg
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.ServerQueueEntity
import app.network.FolderApi
import app.network.NoteRequests
import app.network.subscribe
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.download.DownloadTask
import app.download.FileDownloadHelper
import app.download.OssFileManager
import app.download.UploadTask
import note.paging.EditNoteRepository
import note.paging.NetworkState
import java.io.File

/**
 * Singleton with a private constructor, so every caller shares one paused flag and one loopJob.
 */
class ServerQueueSync private constructor() {

    /**
     * Written under the class lock by startSync and pause, but read without it from IO coroutines
     * and network callbacks, so it is volatile to make a pause visible to a pass already in
     * flight.
     */
    @Volatile
    private var paused = false
    /**
     * The current pass, replaced on every startSync. Cancelling it only interrupts the five-second
     * delay, because processServerQueue does not suspend. A request already sent still calls back
     * later.
     */
    private var loopJob: Job? = null

    /**
     * Stamps the row with the current uid, because every read of the queue filters by that uid.
     * Then sets cloudState 2 on the note whose id is operateId, if any. It does not start a pass;
     * a later startSync or sync picks the row up.
     */
    fun enqueueOperation(db: RoomAiWriterDatabase, serverQueueEntity: ServerQueueEntity) {
        serverQueueEntity.userID = AccountManager.getUid()
        db.serverQueueDao().insert(serverQueueEntity)
        updateCloudState(db, serverQueueEntity.operateId, 2)
    }

    /**
     * Scans every queued row for this id and reports whether any has type 0 or 13. On success,
     * these two folder types replace the local folder id with the server's. No rows gives false.
     */
    fun hasPendingFolderOperation(db: RoomAiWriterDatabase, folderId: String): Boolean {
        var hasEdit = false
        val items = db.serverQueueDao().getServerQueueByOperateId(folderId)
        items.forEach {
            if (it.operateType == 0 || it.operateType == 13) {
                hasEdit = true
            }
        }
        return hasEdit
    }

    /**
     * Same scan for note types 100 and 14, the two types whose success replaces the local note id.
     * No rows gives false.
     */
    fun hasPendingNoteOperation(db: RoomAiWriterDatabase, noteId: String): Boolean {
        var hasEdit = false
        val items = db.serverQueueDao().getServerQueueByOperateId(noteId)
        items.forEach {
            if (it.operateType == 100 || it.operateType == 14) {
                hasEdit = true
            }
        }
        return hasEdit
    }

    /**
     * mkdir creates only the last folder level. It is called first so the File lookups below
     * resolve inside the note's cache folder.
     */
    fun hasMissingFiles(note: NoteEntity): Boolean {
        val rootFolder = PenCacheManager.getInstance().getCacheFolder(note.noteId)
        if (!rootFolder.exists()) {
            rootFolder.mkdir()
        }
        var hasMissing = false
        note.dotFiles?.let {
            val dotFile = File(rootFolder, it.name)
            // The dot-file result is assigned before the record loop, which can only set the flag
            // to true, so a missing record still wins. A note with neither kind of file gives
            // false.
            hasMissing = !dotFile.exists()
        }
        note.recordFiles?.forEach {
            val recordFile = File(rootFolder, it.name)
            if (!recordFile.exists()) {
                hasMissing = true
            }
        }
        return hasMissing
    }

    /**
     * 文件夹操作封装
     */
    fun buildFolderOperation(type: Int, bookEntity: NoteBookEntity): ServerQueueEntity {
        // operateId and folderId both take the folder id, and modifyTime takes the folder's
        // createTime. toNoteBookEntity maps them back the other way. Because folderId equals
        // operateId, a failure of this row is caught by removeQueueEntries' folder-id lookup.
        val queueEntity = ServerQueueEntity()
        queueEntity.operateId = bookEntity.folderId
        queueEntity.operateType = type
        queueEntity.modifyTime = bookEntity.createTime
        queueEntity.editName = bookEntity.folderName
        queueEntity.bookId = bookEntity.bookId
        queueEntity.folderId = bookEntity.folderId
        queueEntity.status = bookEntity.status
        queueEntity.folderType = bookEntity.folderType
        return queueEntity
    }

    /**
     * 笔记操作封装
     */
    fun buildNoteOperation(type: Int, detail: Int, noteEntity: NoteEntity): ServerQueueEntity {
        // Copies the note fields that toNoteEntity later rebuilds the request entity from. The row
        // therefore carries everything the dispatcher needs without reading the note table.
        val queueEntity = ServerQueueEntity()
        queueEntity.operateId = noteEntity.noteId
        queueEntity.operateType = type
        queueEntity.bookId = noteEntity.bookId
        queueEntity.editName = noteEntity.noteName ?: NoteEditViewModel.defaultNoteName()
        queueEntity.folderId = noteEntity.folderId
        queueEntity.labelList = noteEntity.label
        // Stored as text; toNoteEntity parses it back with toLong.
        queueEntity.modifyTime = noteEntity.createTime.toString()
        val noteType = noteEntity.noteBg?.virtualPageId
        // A null background or virtualPageId becomes the text "null" through Kotlin's nullable
        // toString. toNoteEntity puts that text back as virtualPageId.
        queueEntity.noteBgId = noteType.toString()
        // A null type gives 2. A type that is not numeric throws NumberFormatException here.
        queueEntity.noteType = noteEntity.type?.toInt() ?: 2
        queueEntity.pageId = noteEntity.pageId
        // Passing -1 leaves operateDetail at the entity's own default. This is for callers whose
        // operation type has no detail.
        if (detail != -1) {
            queueEntity.operateDetail = detail
        }
        return queueEntity
    }

    @Synchronized
    fun startSync(context: Context, db: RoomAiWriterDatabase, force: Boolean, continueLoop: Boolean) {
        // A new start lifts any earlier pause, so request callbacks and restartSync may chain
        // further passes again.
        paused = false
        // Cancelling first keeps at most one scheduled pass. A callback from an earlier pass that
        // calls startSync replaces this job in the same way.
        loopJob?.cancel()
        loopJob = GlobalScope.launch(Dispatchers.IO) {
            // 队列空闲或只剩失败项时，等待一段时间后再轮询
            if (continueLoop) {
                delay(5000L)
            }
            processServerQueue(context, db, force)
        }
    }

    @Synchronized
    fun pause() {
        loopJob?.cancel()
        paused = true
    }

    /**
     * Updates only the first note returned for the id. An id with no note, such as a folder id,
     * changes nothing. This file writes 2 on enqueue, 1 when the row is dispatched, and 0 once no
     * rows remain for the id after a success.
     */
    fun updateCloudState(db: RoomAiWriterDatabase, operateId: String, state: Int) {
        val itemList = db.noteDao().getNote(operateId)
        if (itemList.isNotEmpty()) {
            val item = itemList[0]
            item.apply {
                cloudState = state
            }
            db.noteDao().update(item)
        }
    }

    fun hasPendingOperations(db: RoomAiWriterDatabase): Boolean {
        // Counts failed rows (failureTag 1) as pending too.
        return db.serverQueueDao().getServerQueueByUserId(AccountManager.getUid()).size > 0
    }

    /**
     * Stays true while failed rows wait for their retry, not only while a request is in flight.
     */
    fun isSyncing(db: RoomAiWriterDatabase) = hasPendingOperations(db)

    fun sync(context: Context, db: RoomAiWriterDatabase, force: Boolean, continueLoop: Boolean) = startSync(context, db, force, continueLoop)

    private fun handleSyncSuccess(context: Context, c: RoomAiWriterDatabase, d: ServerQueueEntity) {
        // Deletes by serverId, so exactly this row goes, even after the id rewrites in
        // dispatchOperation changed operateId or folderId on other rows.
        c.serverQueueDao().deleteByServerId(d.serverId)

        // Skips an empty operateId. cloudState returns to 0 only when no other row still targets
        // the same id.
        if (d.operateId.isNotEmpty() && c.serverQueueDao().getDataByOperateId(d.operateId).isEmpty()) {
            updateCloudState(c, d.operateId, 0)
        }

        // Runs only when no row at all, failed ones included, is left for the user. It posts the
        // event and deletes the image cache folder.
        if (c.serverQueueDao().getServerQueueByUserId(AccountManager.getUid()).isEmpty()) {
            EventBus.getDefault().post(KeyedTag(110027))
            FileUtils.deleteDir(File(ImageUtils2.IMAGE_CACHE_ROOT))
        }
    }

    private fun copyQueueEntity(db: RoomAiWriterDatabase, item: ServerQueueEntity) {
        // Failed rows are never edited in place. The caller deletes the old row and this inserts a
        // fresh copy with failureTag 1, which makes the forced retry clear it. serverId is not
        // among the copied fields.
        val newItem = ServerQueueEntity()
        newItem.apply {
            folderId = item.folderId
            operateDetail = item.operateDetail
            userID = item.userID
            recordId = item.recordId
            modifyTime = item.modifyTime
            noteList = item.noteList
            operateId = item.operateId
            pageId = item.pageId
            editName = item.editName
            bookId = item.bookId
            imagePosition = item.imagePosition
            noteType = item.noteType
            noteBgId = item.noteBgId
            operateType = item.operateType
            failuresCount = item.failuresCount
            failureTag = 1
            labelList = item.labelList
            noteEditList = item.noteEditList
            bookIdList = item.bookIdList
            folderType = item.folderType
        }
        db.serverQueueDao().insert(newItem)
    }

    internal fun copyUploadTasks(database: RoomAiWriterDatabase, oldNoteId: String, newNoteId: String) {
        // Moves each upload task of the old note to the new id: insert the new task, then delete
        // the old one. The file name gains a "userId-newNoteId-" prefix, and the path points into
        // the new note's cache folder. Example: userId "u", new id "42", old name "a.png" gives
        // "u-42-a.png".
        for (task in database.uploadTaskDao().getTasksById(oldNoteId)) {
            val newTask = UploadTask(newNoteId, task.fileType, task.index)
            newTask.noteId = newNoteId
            newTask.userId = task.userId
            newTask.timestamp = task.timestamp
            // Uses newTask.userId, which was copied from the old task on the line above, so the
            // prefix carries the original owner.
            newTask.fileName = "${newTask.userId}-${newTask.noteId}-${task.fileName}"
            newTask.localPath = PenCacheManager.getInstance().getCacheFilePath(newTask.fileName, newNoteId)
            newTask.imagePosition = task.imagePosition
            database.uploadTaskDao().insert(newTask)
            database.uploadTaskDao().delete(task)
        }
    }

    internal fun renameUploadTasks(database: RoomAiWriterDatabase, oldNoteId: String, newNoteId: String) {
        // Like copyUploadTasks, but the name is rebuilt rather than prefixed. Background-image
        // tasks take the fixed name "userId-newNoteId-newimage.png" and keep their old localPath
        // and imagePosition. All other tasks get buildRenamedFileName and a path in the new note's
        // cache folder, and imagePosition is not carried over.
        for (task in database.uploadTaskDao().getTasksById(oldNoteId)) {
            val newTask = UploadTask(newNoteId, task.fileType, task.index)
            newTask.noteId = newNoteId
            newTask.userId = task.userId
            if (task.fileType == FileType.IMG_BG) {
                newTask.fileName = "${task.userId}-$newNoteId-newimage.png"
                newTask.localPath = task.localPath
                newTask.imagePosition = task.imagePosition
            } else {
                newTask.fileName = PenCacheManager.getInstance().buildRenamedFileName(task.fileName, oldNoteId, newNoteId)
                newTask.localPath = PenCacheManager.getInstance().getCacheFilePath(newTask.fileName, newNoteId)
            }
            newTask.timestamp = task.timestamp
            database.uploadTaskDao().insert(newTask)
            database.uploadTaskDao().delete(task)
        }
    }

    /**
     * d receives a success flag and an id, and processServerQueue reads only the flag. When
     * operateId matches the editingNoteId value, the row fails at once without a request.
     */
    private fun dispatchOperation(context: Context, b: RoomAiWriterDatabase, c: ServerQueueEntity, entity: NoteEntity, e: NoteBookEntity, d: (Boolean, String) -> Unit) {
        // Checked before sending. Types 0, 13, 100 and 14 check again inside their callbacks,
        // because editing may begin while the request is in flight.
        if (isNoteBeingEdited(b, c)) {
            d.invoke(false, c.operateId)
        } else {
            when (c.operateType) {
                // Type 0: on success with a result, the local folder is re-keyed to the server's
                // folderId. The notebook row, notes, the book-to-folder preference and the queued
                // rows all move to the new id. Example: local id "-5" and server id 123 give notes
                // and rows that held "-5" now holding "123".
                0 -> {
                    subscribe(FolderApi.getInstance().addFolder2(0, e), {
                        if (it.isSuccess) {
                            // Reports failure so the row is marked failed and retried later,
                            // instead of writing server data while paused or while the user edits
                            // this item.
                            if (paused || isNoteBeingEdited(b, c)) {
                                d.invoke(false, c.operateId)
                                return@subscribe
                            }
                            val result = it.result
                            if (result != null) {
                                // The old local id is kept before e is mutated, because every
                                // lookup below searches by it.
                                val folderId = e.folderId
                                // The notebook row is deleted while e still carries the old
                                // folderId, and inserted again after the id changes.
                                b.bookDao().delete(e)
                                e.folderId = result.folderId.toString()
                                e.modifyTime = System.currentTimeMillis().toString()
                                b.bookDao().insert(e)
                                NotePrefs.setBookFolderId(c.bookId, e.folderId)

                                val noteDao = b.noteDao()
                                val notes = noteDao.getNoteByFolderId(folderId)
                                notes.forEach { q ->
                                    q.folderId = result.folderId.toString()
                                    b.noteDao().update(q)
                                }
                                // Rows for the folder itself are re-targeted through operateId.
                                // Rows for items inside the folder are re-targeted through
                                // folderId. Both are needed for later operations to reach the
                                // server id.
                                val items = b.serverQueueDao().getDataByOperateId(folderId)
                                if (items.isNotEmpty()) {
                                    items.forEach { item ->
                                        item.operateId = result.folderId.toString()
                                        b.serverQueueDao().update(item)
                                    }
                                }
                                val items1 = b.serverQueueDao().getDataByFolderId(folderId)
                                if (items1.isNotEmpty()) {
                                    items1.forEach { item ->
                                        item.folderId = result.folderId.toString()
                                        b.serverQueueDao().update(item)
                                    }
                                }
                                d.invoke(true, c.operateId)
                            } else {
                                d.invoke(false, c.operateId)
                            }
                        } else {
                            d.invoke(false, c.operateId)
                        }
                    }, { d.invoke(false, c.operateId) })
                }
                1 -> {
                    // Types 1 and 2 only report the request's outcome and change nothing locally.
                    subscribe(FolderApi.getInstance().addFolder2(1, e), { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                }
                2 -> {
                    // The second argument here is the folder id, but processServerQueue ignores
                    // that argument and reads only the flag.
                    subscribe(FolderApi.getInstance().addFolder2(2, e), { d.invoke(it.isSuccess, e.folderId) }, { d.invoke(false, c.operateId) })
                }
                22 -> {
                    subscribe(FolderApi.getInstance().lockFolder(e), { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                }
                13 -> {
                    // Type 13 looks up the notebooks in bookIdList, which must be non-null or the
                    // !! throws. It then re-keys the local folder to the first result's folderId,
                    // exactly as type 0 does. An empty or null list counts as failure.
                    subscribe(FolderApi.getInstance().searchNoteBooks(c.bookIdList!!), {
                        if (it.isSuccess) {
                            if (paused || isNoteBeingEdited(b, c)) {
                                d.invoke(false, c.operateId)
                                return@subscribe
                            }
                            val datas = it.result.list
                            if (datas != null && datas.isNotEmpty()) {
                                val noteBook = datas[0]
                                val folderId = e.folderId
                                b.bookDao().delete(e)
                                e.folderId = noteBook.folderId.toString()
                                e.modifyTime = System.currentTimeMillis().toString()
                                b.bookDao().insert(e)
                                NotePrefs.setBookFolderId(c.bookId, e.folderId)

                                val noteDao = b.noteDao()
                                val notes = noteDao.getNoteByFolderId(folderId)
                                notes.forEach { q ->
                                    q.folderId = noteBook.folderId.toString()
                                    b.noteDao().update(q)
                                }
                                val items = b.serverQueueDao().getDataByOperateId(folderId)
                                if (items.isNotEmpty()) {
                                    items.forEach { item ->
                                        item.operateId = noteBook.folderId.toString()
                                        b.serverQueueDao().update(item)
                                    }
                                }
                                val items1 = b.serverQueueDao().getDataByFolderId(folderId)
                                if (items1.isNotEmpty()) {
                                    items1.forEach { item ->
                                        item.folderId = noteBook.folderId.toString()
                                        b.serverQueueDao().update(item)
                                    }
                                }
                                d.invoke(true, c.operateId)
                            } else {
                                d.invoke(false, c.operateId)
                            }
                        } else {
                            d.invoke(false, c.operateId)
                        }
                    }, { d.invoke(false, c.operateId) })
                }
                100 -> {
                    // Type 100: after the server creates the note, the local note is re-keyed to
                    // data.noteId[0]. The old row is deleted under its old id, the new one is
                    // inserted, the cache folder is moved, and queue rows and upload tasks follow.
                    // Success is reported only from moveCache's callback, so the next pass starts
                    // after the move.
                    subscribe(NoteRequests.getInstance().createNote(entity), {
                        if (it.isSuccess) {
                            if (paused || isNoteBeingEdited(b, c)) {
                                d.invoke(false, c.operateId)
                                return@subscribe
                            }
                            val data = it.result
                            if (data != null) {
                                // The local id is kept for every rename below.
                                val noteId = entity.noteId

                                // delete old entity
                                b.noteDao().delete(entity)

                                // insert newEntity
                                entity.noteId = data.noteId[0]

                                // Record file names and paths are rewritten from the old id to the
                                // new one before the insert, so the stored note already points
                                // into the new cache folder.
                                entity.recordFiles?.forEach {
                                    it.name = PenCacheManager.getInstance().buildRenamedFileName(it.name, noteId, entity.noteId)
                                    it.fileUrl = PenCacheManager.getInstance().getCacheFilePath(it.name, entity.noteId)
                                }
                                bindFolderBook(b, entity)

                                b.noteDao().insert(entity)

                                // Both branches differ only in the upload-task step. noteType 1
                                // gets prefixed names through copyUploadTasks, and any other type
                                // gets rebuilt names through renameUploadTasks.
                                if (c.noteType == 1) {
                                    PenCacheManager.getInstance().moveCache(noteId, entity.noteId) {
                                        replaceOperateId(b, noteId, entity.noteId)
                                        // Pending type-103 rows hold note ids in noteList, not in
                                        // operateId, so they need this separate rewrite.
                                        replaceNoteIdInQueue(b, noteId, entity.noteId)
                                        copyUploadTasks(b, noteId, entity.noteId)
                                        d.invoke(true, c.operateId)
                                    }
                                } else {
                                    PenCacheManager.getInstance().moveCache(noteId, entity.noteId) {
                                        replaceOperateId(b, noteId, entity.noteId)
                                        replaceNoteIdInQueue(b, noteId, entity.noteId)
                                        renameUploadTasks(b, noteId, entity.noteId)
                                        d.invoke(true, c.operateId)
                                    }
                                }
                            } else {
                                d.invoke(false, c.operateId)
                            }
                        } else {
                            d.invoke(false, c.operateId)
                        }
                    }, { d.invoke(false, c.operateId) })
                }
                101 -> {
                    // Type 101 picks the request by operateDetail. Details 0, 1, 5 and 6 send
                    // updateNote. Detail 3 deletes the audio recordId, detail 4 renames it to
                    // editName, and detail 12 sends changeBg2. Detail 7 uploads files and detail 2
                    // downloads them.
                    when (c.operateDetail) {
                        0, 1 -> {
                            val penMoudule = NoteRequests.getInstance().updateNote(entity)
                            subscribe(penMoudule, { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                        }
                        2 -> {
                            val noteId1 = entity.noteId
                            // Detail 2: the current cache folder is moved aside under the id plus
                            // "temp" (for example "42" to "42temp"), and downloadNote then fills a
                            // fresh folder. Its callback is empty, so downloadNote is called right
                            // after moveCache returns.
                            val noteId2 = entity.noteId + "temp"
                            PenCacheManager.getInstance().moveCache(noteId1, noteId2) { }

                            // The Int that downloadNote passes is ignored. Success is reported
                            // after prepareNoteFiles has loaded or built the cache data for the
                            // note.
                            downloadNote(b, entity) {
                                prepareNoteFiles(b, entity.noteId) {
                                    d.invoke(true, c.operateId)
                                }
                            }
                        }
                        3 -> {
                            val penMoudule = NoteRequests.getInstance().deleteAudio(c.operateId, c.recordId)
                            subscribe(penMoudule, { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                        }
                        4 -> {
                            val penMoudule = NoteRequests.getInstance().updateRecord2(c.editName, c.recordId)
                            subscribe(penMoudule, { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                        }
                        5 -> {
                            val penMoudule = NoteRequests.getInstance().updateNote(entity)
                            subscribe(penMoudule, { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                        }
                        6 -> {
                            val penMoudule = NoteRequests.getInstance().updateNote(entity)
                            subscribe(penMoudule, { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                        }
                        7 -> {
                            val result = MutableLiveData<NetworkState>()
                            // context must be an AppCompatActivity or this cast throws. The
                            // observer is tied to that activity's lifecycle and is added on the
                            // main thread, as LiveData requires.
                            GlobalScope.launch(Dispatchers.Main) { result.observe(context as AppCompatActivity, Observer { onUploadResult(b, c, d, it) }) }
                            // The repository posts its states into result, and the observer above
                            // hands each one to onUploadResult.
                            EditNoteRepository(b, NoteRequests.getInstance()).updateSingleNoteTasks(entity, result)
                        }
                        12 -> {
                            val penMoudule = NoteRequests.getInstance().changeBg2(entity)
                            subscribe(penMoudule, { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                        }
                    }
                }
                102 -> {
                    // The local note is removed only after the server confirms the delete. A
                    // failure leaves it in place for the retry.
                    subscribe(NoteRequests.getInstance().deleteNote(entity), {
                        if (it.isSuccess) {
                            b.noteDao().delete(entity)
                        }
                        d.invoke(it.isSuccess, c.operateId)
                    }, { d.invoke(false, c.operateId) })
                }
                14 -> {
                    // Type 14 fetches the page by folderId and pageId, and both must be non-null.
                    // The reply is read either as a note list or as an EditNoteResult, and either
                    // way the local note is re-keyed to the server's id.
                    val penMoudule = FolderApi.getInstance().getPage(c.folderId!!, c.pageId!!) ?: return
                    subscribe(penMoudule, {
                        if (it.isSuccess) {
                            if (paused || isNoteBeingEdited(b, c)) {
                                d.invoke(false, c.operateId)
                                return@subscribe
                            }
                            val gson = Gson()
                            // The reply is serialized back to JSON so Gson can map it onto the
                            // app's own models.
                            val jsonObject = it.result.toJSONString()

                            try {
                                // Any exception in this block falls through to the EditNoteResult
                                // reading below: a reply of another shape, an empty list, a failed
                                // cast or a null pageId.
                                val item = gson.fromJson(jsonObject, NoteListBean::class.java).list[0] as NoteEntity
                                item.operate = 1
                                item.bookId = item.bookId
                                item.pageId = item.pageId!!
                                // Numeric ids are normalized through Double, so "123.0" becomes
                                // "123". A null folderId or type becomes the text "null".
                                item.noteId = item.noteId.toDouble().toInt().toString()
                                item.folderId = item.folderId?.toDouble()?.toInt()?.toString() ?: "null"
                                item.modifyTime = System.currentTimeMillis()
                                item.type = item.type?.toDouble()?.toInt()?.toString() ?: "null"

                                // Re-checked after parsing, because the flags can change between
                                // the reply and this point.
                                if (!paused && !isNoteBeingEdited(b, c)) {
                                    val noteId = entity.noteId

                                    // delete old entity
                                    b.noteDao().delete(entity)

                                    // insert newEntity
                                    entity.noteId = item.noteId
                                    entity.recordFiles?.forEach {
                                        it.name = PenCacheManager.getInstance().buildRenamedFileName(it.name, noteId, entity.noteId)
                                        it.fileUrl = PenCacheManager.getInstance().getCacheFilePath(it.name, entity.noteId)
                                    }

                                    bindFolderBook(b, entity)

                                    b.noteDao().insert(entity)

                                    // Queue rows are re-targeted before the cache step, so
                                    // anything queued for this note already uses the new id when
                                    // success is reported.
                                    replaceOperateId(b, noteId, entity.noteId)
                                    replaceNoteIdInQueue(b, noteId, entity.noteId)
                                    // When downloadNoteCache returns false, the local cache is
                                    // renamed to the new id instead. Either path renames upload
                                    // tasks before reporting success.
                                    if (!EditNoteRepository(b, NoteRequests.getInstance()).downloadNoteCache(item) {
                                            renameUploadTasks(b, noteId, entity.noteId)
                                            d.invoke(true, c.operateId)
                                        }) {
                                        PenCacheManager.getInstance().moveCache(noteId, entity.noteId) {
                                            renameUploadTasks(b, noteId, entity.noteId)
                                            d.invoke(true, c.operateId)
                                        }
                                    }
                                } else {
                                    d.invoke(false, c.operateId)
                                }
                            } catch (th: Exception) {
                                // Fallback when the reply is not a note list. An empty noteId list
                                // fails. Otherwise a minimal note is built from the first id, the
                                // row's book, page and folder, and the current user's pen
                                // background index. The !! throws if that user has no pen
                                // attribute row.
                                val json = gson.fromJson(jsonObject, EditNoteResult::class.java)
                                if (json.noteId.isEmpty()) {
                                    d.invoke(false, c.operateId)
                                    return@subscribe
                                }

                                val newItem = NoteEntity(json.noteId[0].toDouble().toInt().toString())
                                newItem.type = "2"
                                newItem.bookId = c.bookId
                                newItem.pageId = c.pageId
                                newItem.folderId = c.folderId
                                newItem.modifyTime = System.currentTimeMillis()
                                newItem.noteBg = Notebg().apply {
                                    virtualPageId = b.penAttributeDao().getPenAttributeByUserId(AccountManager.getUid())!!.noteBgIndex.toString()
                                }

                                // Same re-key sequence as the note-list path, with newItem's id in
                                // place of the parsed note's id.
                                if (!paused && !isNoteBeingEdited(b, c)) {
                                    // delete old entity
                                    val noteId = entity.noteId
                                    b.noteDao().delete(entity)

                                    // insert newEntity
                                    entity.noteId = newItem.noteId
                                    entity.recordFiles?.forEach {
                                        it.name = PenCacheManager.getInstance().buildRenamedFileName(it.name, noteId, entity.noteId)
                                        it.fileUrl = PenCacheManager.getInstance().getCacheFilePath(it.name, entity.noteId)
                                    }

                                    bindFolderBook(b, entity)

                                    b.noteDao().insert(entity)

                                    replaceOperateId(b, noteId, entity.noteId)
                                    replaceNoteIdInQueue(b, noteId, entity.noteId)

                                    if (!EditNoteRepository(b, NoteRequests.getInstance()).downloadNoteCache(newItem) {
                                            renameUploadTasks(b, noteId, entity.noteId)
                                            d.invoke(true, c.operateId)
                                        }) {
                                        PenCacheManager.getInstance().moveCache(noteId, entity.noteId) {
                                            renameUploadTasks(b, noteId, entity.noteId)
                                            d.invoke(true, c.operateId)
                                        }
                                    }
                                } else {
                                    d.invoke(false, c.operateId)
                                }
                            }
                        } else {
                            d.invoke(false, c.operateId)
                        }
                    }, { d.invoke(false, c.operateId) })
                }
                103 -> {
                    // Type 103 sends every id in noteList, which must be non-null.
                    // replaceNoteIdInQueue keeps those ids current when one of the notes receives
                    // its server id.
                    val datas = c.noteList
                    subscribe(NoteRequests.getInstance().deleteNotes(datas!!), { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                }
                // Types 15 and 16 send the same batchAddNotes request with noteEditList, which
                // must be non-null.
                15 -> {
                    val moveNote = NoteRequests.getInstance()
                    val items = c.noteEditList!!
                    val penMoudule = moveNote.batchAddNotes(items)

                    subscribe(penMoudule, { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                }
                16 -> {
                    val moveNote = NoteRequests.getInstance()
                    val items = c.noteEditList!!
                    val penMoudule = moveNote.batchAddNotes(items)

                    subscribe(penMoudule, { d.invoke(it.isSuccess, c.operateId) }, { d.invoke(false, c.operateId) })
                }
            }
        }
    }

    /**
     * A null state is ignored. SUCCESS deletes this note's upload tasks and reports success, and
     * FAILED reports failure. Every other status is ignored, so the pass waits until the
     * repository posts one of those two.
     */
    private fun onUploadResult(db: RoomAiWriterDatabase, serverQueueEntity: ServerQueueEntity, doneCallback: (Boolean, String) -> Unit, b: NetworkState?) {
        b ?: return

        when (b.status) {
            Status.SUCCESS -> {
                db.uploadTaskDao().deleteById(serverQueueEntity.operateId)
                AppLogger.logError("Marek", "upload succeed id: ${serverQueueEntity.operateId} detail: ${serverQueueEntity.operateDetail}")
                doneCallback.invoke(true, serverQueueEntity.operateId)
            }

            Status.FAILED -> {
                doneCallback.invoke(false, serverQueueEntity.operateId)
            }
            else -> {}
        }
    }

    private fun processServerQueue(context: Context, c: RoomAiWriterDatabase, z1: Boolean) {
        // Every pass reloads the queue from the database, so rows added, rewritten or re-inserted
        // by the previous pass are seen in their current form.
        val itemList = c.serverQueueDao().getServerQueueByUserId(AccountManager.getUid())
        AppLogger.logError("Marek", "startLoopServerQueue size: ${itemList.size} $itemList")
        // An empty queue schedules another pass five seconds later, so the loop keeps running
        // until pause is called.
        if (itemList.isEmpty()) {
            restartSync(context, c)
            return
        }

        // A forced pass clears every failure mark. The objects in itemList are the same ones
        // updated, so the head check below sees 0 on a forced pass.
        if (z1) {
            itemList.forEach { item ->
                item.failureTag = 0
                c.serverQueueDao().update(item)
            }
        }

        // Both names refer to the same first object. dispatchOperation does not change its fields,
        // so the failure path still deletes and copies the row as it was read.
        val itemOrigin = itemList[0]
        val itemCopy = itemList[0]

        // A failed head row blocks the rows behind it until the next forced pass. Example: the
        // queue [A failed, B] sends nothing for B now. Five seconds later restartSync clears A's
        // mark and sends A again.
        if (itemCopy.failureTag == 1) {
            restartSync(context, c)
            return
        }

        // Marks the target note as in progress before the request, and handleSyncSuccess sets 0
        // afterwards. A failure leaves 1 in place.
        updateCloudState(c, itemCopy.operateId, 1)
        dispatchOperation(context, c, itemCopy, toNoteEntity(itemCopy), toNoteBookEntity(itemCopy)) { p1, _ ->
            if (p1) {
                handleSyncSuccess(context, c, itemCopy)
            } else {
                // On failure, types 103, 15, 16 and 22 mark only this row as failed. Every other
                // type goes through removeQueueEntries, which marks all queued rows sharing this
                // folder or note id.
                if (itemOrigin.operateType != 103 && itemOrigin.operateType != 15 && itemOrigin.operateType != 16 && itemOrigin.operateType != 22) {
                    removeQueueEntries(c, itemOrigin)
                } else {
                    // The row is deleted and inserted again as a copy with failureTag 1.
                    c.serverQueueDao().delete(itemOrigin)
                    copyQueueEntity(c, itemOrigin)
                }
            }
            // Runs after success and failure alike, unless paused, with no wait and no forced
            // reset, so the queue drains one row per request.
            if (!paused) {
                startSync(context, c, false, false)
            }
        }
    }

    /**
     * Moves every queued row from the old id to the new one. It serves folder ids and note ids
     * alike, whatever the parameter names say. No matching rows changes nothing.
     */
    internal fun replaceOperateId(
        database: RoomAiWriterDatabase,
        localFolderId: String,
        realFolderId: String
    ) {
        val serverQueues = database.serverQueueDao().getDataByOperateId(localFolderId)
        if (serverQueues.isEmpty()) {
            return
        }
        for (serverQueue in serverQueues) {
            serverQueue.operateId = realFolderId
            database.serverQueueDao().update(serverQueue)
        }

    }

    internal fun replaceNoteIdInQueue(
        database: RoomAiWriterDatabase,
        oldNoteId: String,
        newNoteId: String
    ) {
        // Only type-103 rows of the current user are searched, because they are the ones that keep
        // note ids in a list.
        val moveNoteQueueList = database.serverQueueDao().getDataByOperateType(
            AccountManager.getUid(),
            103
        )
        if (moveNoteQueueList.isEmpty()) {
            return
        }
        for (moveNoteQueue in moveNoteQueueList) {
            // Rows with a null noteList are skipped.
            moveNoteQueue.noteList?.let { noteList ->
                val temp = ArrayList<String>()
                temp.addAll(noteList)
                var index = 0
                for (item in temp) {
                    if (item == oldNoteId) {
                        temp[index] = newNoteId
                    }
                    index++
                }
                moveNoteQueue.noteList = temp
                database.serverQueueDao().update(moveNoteQueue)
            }
        }
    }

    /**
     * Asks PenCacheManager to load or build the note's cache data, and calls onDone from its
     * callback. Callers therefore continue only after that work is done.
     */
    internal fun prepareNoteFiles(database: RoomAiWriterDatabase, oldNoteId: String, onDone: () -> Unit) {
        val startTime: Long = DateUtils.getCurrentTime()
        PenCacheManager.getInstance().getOrCreateCacheData(oldNoteId) {
            onDone()
        }
    }

    private fun bindFolderBook(database: RoomAiWriterDatabase, newItem: NoteEntity) {
        // A note without a folderId leaves the folders untouched.
        newItem.folderId ?: return

        val noteBookDao = database.bookDao()
        val folders = noteBookDao.getFolder(newItem.folderId)
        // Only the first folder returned is checked. A bookId of -1 there is replaced by the
        // note's bookId, and modifyTime is refreshed.
        if (folders.isNotEmpty() && folders[0].bookId == -1) {
            folders[0].modifyTime = System.currentTimeMillis().toString()
            folders[0].bookId = newItem.bookId
            noteBookDao.update(folders[0])
        }

    }
    /**
     * True when MyApplication's editingNoteId value is non-empty and equals the row's operateId.
     */
    private fun isNoteBeingEdited(database: RoomAiWriterDatabase, entity: ServerQueueEntity): Boolean {
        var isCurrentNoteIsEdit = false

        // Read afresh on every call, so checks inside callbacks see edits that began after the
        // request was sent.
        val editingNoteId = MyApplication.getInstance().editingNoteId

        if (editingNoteId.isNotEmpty()) {
            AppLogger.logError("Marek","checkCurrentNoteIsEdit localFolderId: $editingNoteId")
            if(editingNoteId == entity.operateId) {
                isCurrentNoteIsEdit = true
            }
        }

        return isCurrentNoteIsEdit
    }

    private fun downloadNote(database: RoomAiWriterDatabase, entity: NoteEntity, l: (Int) -> Unit): Boolean {
        // Works from the stored note, not the passed entity. It returns false without downloading
        // when the note is not stored or when no download task was collected.
        val itemList = database.noteDao().getNote(entity.noteId)
        if (itemList.isEmpty()) {
            return false
        }
        val item = itemList[0]
        AppLogger.logError("Marek", "Download note: $item")

        val files: ArrayList<DownloadTask> = ArrayList()
        val rootFolder: File = PenCacheManager.getInstance().getCacheFolder(item.noteId)
        if (!rootFolder.exists()) {
            rootFolder.mkdir()
        }

        // If any png in the folder has a name that splits into four parts on "-", such as
        // "u-42-x-1.png", every png in the folder is deleted before downloading.
        val files1 = rootFolder.listFiles().filter { it.name.endsWith("png") && it.name.split("-").size == 4 }.toMutableList()
        if (files1.isNotEmpty()) {
            rootFolder.listFiles().filter { it.name.endsWith("png") }.forEach {
                it.delete()
            }
        }

        item.dotFiles?.let {
            val dotFile = File(rootFolder, it.name)
            // Each file's task is added inside the signed-URL callback, with the URL the callback
            // supplies. The !! throws if that URL is null.
            OssFileManager.getInstance().getSignedUrl(it.fileUrl, it.objectKey) { url -> files.add(DownloadTask(url!!, dotFile.path)) }
        }

        // The preview image is saved under the thumbnail file name, inside this note's cache
        // folder.
        val imageFile1 = File(rootFolder, File(PenCacheManager.getInstance().getThumbnailPath(item.noteId)).name)
        OssFileManager.getInstance().getSignedUrl(item.imageFiles?.preview?.fileUrl, item.imageFiles?.preview?.objectKey) { url ->
            files.add(DownloadTask(url!!, imageFile1.path))
        }

        item.recordFiles?.forEach {
            val recordFile = File(rootFolder, it.name)
            OssFileManager.getInstance().getSignedUrl(it.fileUrl, it.objectKey) { url -> files.add(DownloadTask(url!!, recordFile.path)) }
        }

        if (files.isEmpty()) {
            return false
        }

        // l runs once, when allDone is reported, with progress multiplied by the number of files
        // and rounded. The caller in detail 2 ignores the value.
        FileDownloadHelper.downloadFiles(files) { _, progress, allDone -> if (allDone) l(Math.round(progress * files.size)) }
        return true
    }

    private fun restartSync(context: Context, database: RoomAiWriterDatabase) {
        // Both flags are true: wait 5 seconds, clear failure marks, then try the first row again.
        // A pass that was under way when pause() came ends here.
        if (!paused) {
            startSync(context, database, true, true)
        }
    }

    private fun toNoteBookEntity(item: ServerQueueEntity): NoteBookEntity {
        // The reverse of buildFolderOperation: modifyTime goes back to createTime and operateId
        // back to folderId.
        val entity = NoteBookEntity()
        entity.apply {
            bookId = item.bookId
            createTime = item.modifyTime
            folderId = item.operateId
            folderName = item.editName
            status = item.status
            folderType = item.folderType
        }
        return entity
    }

    private fun toNoteEntity(item: ServerQueueEntity): NoteEntity {
        // Built for every dispatched row, folder rows included, but only note types 100, 101, 102
        // and 14 read it. modifyTime must hold digits, because toLong throws on anything else.
        val entity = NoteEntity(item.operateId)
        entity.apply {
            bookId = item.bookId
            createTime = item.modifyTime.toLong()
            folderId = item.folderId
            label = item.labelList
            noteName = item.editName
            type = item.noteType.toString()
            noteBg = Notebg().apply {
                virtualPageId = item.noteBgId
            }
            pageId = item.pageId
        }
        return entity
    }


    // 0: 文件夹操作，1: 单个笔记操作，2: 其他
    private fun classifyOperateType(operate: Int): Int {
        // Groups types for removeQueueEntries. 0, 1, 2 and 13 give 0, and 14, 100, 101 and 102
        // give 1. Everything else gives 2, including 22, 103, 15 and 16, and for those
        // removeQueueEntries changes nothing.
        when (operate) {
            0, 1, 2, 13 -> {
                return 0
            }
            14, 100, 101, 102 -> {
                return 1
            }
            else -> {
                return 2
            }
        }
    }

    private fun removeQueueEntries(database: RoomAiWriterDatabase, entity: ServerQueueEntity) {
        // Marks the failed row and its related rows as failed by deleting them and inserting
        // copies with failureTag 1. For folder types, this covers every row whose folderId equals
        // the folder's id, including the failed row itself, because buildFolderOperation sets both
        // ids equal. For note types, it covers every row whose operateId is the note id. Example:
        // a failed type-101 update of note "42" also holds its other queued rows for "42".
        val id = entity.operateId
        val operateType = entity.operateType
        if (classifyOperateType(operateType) == 0) {
            // 将队列中所有对这个文件夹的操作标记为失败
            val itemList = database.serverQueueDao().getServerQueueByFolderId(id)
            if (itemList.isNotEmpty()) {
                database.serverQueueDao().deleteByFolderId(id)
                itemList.forEach { item ->
                    copyQueueEntity(database, item)
                }
            }

        } else if (classifyOperateType(operateType) == 1) {
            // 将队列中所有对这个文件的操作标记为失败
            val itemList = database.serverQueueDao().getServerQueueByOperateId(id)
            if (itemList.isNotEmpty()) {
                database.serverQueueDao().deleteByOperateId(id)
                itemList.forEach { item ->
                    copyQueueEntity(database, item)
                }
            }

        }

    }

    companion object {
        /**
         * The holder object is created by the JVM on first access, so the single instance is built
         * once, lazily, without explicit locking.
         */
        fun getInstance() = InstanceHolder.instance
    }

    private object InstanceHolder {
        val instance = ServerQueueSync()
    }
}
