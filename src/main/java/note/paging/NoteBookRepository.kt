/*
 * Keeps notebooks and notes in the local Room database and records changes as queued server
 * operations through ServerQueueSync. Each call hands back a LiveData that already holds a success
 * state. handleOperation routes an integer code to save, update, delete or lock toggle, and
 * saveBook chooses between insert and update from the folder id and the pending queue.
 * processBookIds resolves page book ids to folder ids through NotePrefs first and the database
 * second, and creates a notebook when none resolves. NotePrefs is the book-to-folder cache that
 * delete, lookup and creation all touch.
 */
package note.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.AccountManager
import app.account.NotePrefs
import app.account.ServerQueueSync
import app.network.FolderApi
import app.util.DateUtils
import com.zendeza.zytnote.model.Notebg
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.ServerQueueEntity

/**
 * @des NoteBookRepository
 */
class NoteBookRepository constructor(
    private val database: RoomAiWriterDatabase,
    private val editBookApi: FolderApi
) {
    private var pendingBookIds: MutableList<Int> = ArrayList()

    private fun insertBook(
        newNote: NoteBookEntity,
        notebookCallback: ((Int, String) -> Unit)?
    ): LiveData<NetworkState> {
        val networkState = MutableLiveData<NetworkState>()
        // 插入笔记本
        newNote.modifyTime = System.currentTimeMillis().toString()
        database.bookDao().insert(newNote)
        // setValue publishes synchronously, so the LiveData holds the result before it is
        // returned; LiveData requires this call on the main thread.
        networkState.setValue(
            NetworkState(
                0,
                Status.SUCCESS, newNote.getFolderId()
            )
        )
        // 添加同步任务
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance()
                .buildFolderOperation(0, newNote)
        )
        return networkState
    }

    /**
     * Inserts only when the folder id contains an underscore and no operation for it is pending in
     * the queue; every other case goes to updateBook. For example, "a_1" with nothing queued is
     * inserted, while "a1" is always updated.
     */
    fun saveBook(noteBook: NoteBookEntity): LiveData<NetworkState> {
        if (isFolderEntry(noteBook)) {
            if (!ServerQueueSync.getInstance()
                    .hasPendingFolderOperation(database, noteBook.getFolderId())
            ) {
                return insertBook(noteBook, null)
            }
        }
        return updateBook(noteBook)
    }

    /**
     * Removes the row and refreshes the NotePrefs binding before deciding on sync. An underscore
     * folder id with nothing queued returns without queueing a delete; all other ids queue one.
     */
    private fun deleteBook(noteBook: NoteBookEntity): LiveData<NetworkState> {
        val networkState = MutableLiveData<NetworkState>()
        database.bookDao().delete(noteBook)
        NotePrefs.refreshBookFolder(noteBook.getBookId(), noteBook.getFolderId())
        networkState.setValue(
            NetworkState(
                2,
                Status.SUCCESS
            )
        )
        if (isFolderEntry(noteBook)) {
            if (!ServerQueueSync.getInstance()
                    .hasPendingFolderOperation(database, noteBook.getFolderId())
            ) {
                return networkState
            }
        }
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance()
                .buildFolderOperation(2, noteBook)
        )
        return networkState
    }

    private fun updateBook(noteBook: NoteBookEntity): LiveData<NetworkState> {
        val networkState = MutableLiveData<NetworkState>()
        // 更新笔记本
        database.bookDao().update(noteBook)
        networkState.setValue(
            NetworkState(
                0,
                Status.SUCCESS, noteBook.getFolderId()
            )
        )
        // 添加同步任务
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance()
                .buildFolderOperation(1, noteBook)
        )
        return networkState
    }

    /**
     * The result decides between insert and update in saveBook, and whether delete and lock toggle
     * skip queueing.
     */
    private fun isFolderEntry(noteBook: NoteBookEntity): Boolean {
        return noteBook.getFolderId().contains("_")
    }

    /**
     * Success is published before the row is written, so observers see it even if the update later
     * fails.
     */
    private fun toggleLock(noteBook: NoteBookEntity): LiveData<NetworkState> {
        val networkState = MutableLiveData<NetworkState>()
        networkState.setValue(
            NetworkState(
                5,
                Status.SUCCESS
            )
        )
        // Flips the stored status based on isLocked: a locked book is written with 0 and an
        // unlocked one with 1.
        noteBook.status = if (noteBook.isLocked) 0 else 1
        noteBook.modifyTime = System.currentTimeMillis().toString()
        database.bookDao().update(noteBook)
        // Same skip rule as in deleteBook: an underscore id with no pending operation is updated
        // locally only.
        if (isFolderEntry(noteBook)) {
            if (!ServerQueueSync.getInstance()
                    .hasPendingFolderOperation(database, noteBook.getFolderId())
            ) {
                return networkState
            }
        }
        ServerQueueSync.getInstance().enqueueOperation(
            database,
            ServerQueueSync.getInstance()
                .buildFolderOperation(22, noteBook)
        )
        return networkState
    }

    fun handleOperation(
        operation: Int,
        noteBook: NoteBookEntity
    ): LiveData<NetworkState> {
        // Codes other than 0, 1, 2 and 5 return an empty LiveData that never receives a value.
        return when (operation) {
            0 -> saveBook(noteBook)
            1 -> updateBook(noteBook)
            2 -> deleteBook(noteBook)
            5 -> toggleLock(noteBook)
            else -> MutableLiveData()
        }
    }

    /**
     * 处理页码绑定笔记本
     *
     * @param bookId 页码绑定笔记本列表
     */
    fun processBookIds(bookId: MutableList<Int>): LiveData<NetworkState> {
        val pageIds: MutableList<Int> = ArrayList()
        var bookFid: MutableMap<Int, String> = HashMap()
        val networkState = MutableLiveData<NetworkState>()
        // Holds the last local folder row found for a cached underscore id; it is assigned only
        // just before that id is added to bookFid.
        var folderEntity: NoteBookEntity? = null
        // Each id is looked up in NotePrefs first and then in the database by book id. A cached
        // underscore id with no local folder row is dropped and never mapped.
        for (id in bookId) {
            var folderId = NotePrefs.getBookFolderId(id)
            if (folderId.length > 0) {
                if (folderId.contains("_")) {
                    // 本地没有该文件夹记录则跳过
                    if (database.bookDao().getFolder(folderId).isEmpty()) {
                        continue
                    }
                    folderEntity = database.bookDao().getFolder(folderId)[0]
                }
                bookFid[id] = folderId
                continue
            }
            // 缓存没有则按页码查询笔记本
            val folderCloudList = database.bookDao().getFolderByBookId(id)
            // A database hit also refills NotePrefs, so the next call resolves this id from the
            // cache.
            if (!folderCloudList.isEmpty()) {
                folderId = folderCloudList[0].folderId
                NotePrefs.setBookFolderId(id, folderId)
                bookFid[id] = folderCloudList[0].folderId
                continue
            }
            pageIds.add(id)
        }

        // 无笔记本则创建
        if (!bookId.isEmpty() && bookFid.size == 0) {
            createFolderNote(folderEntity, bookId, bookFid, networkState)
        } else {
            networkState.setValue(NetworkState(bookFid, Status.SUCCESS))
        }
        return networkState
    }

    fun getOrCreateNote(pageIdAndFolderId: String): LiveData<NetworkState> {
        // Expects at least three hyphen-separated parts: note id, folder id and book id. For
        // example, "12-f_1-3" gives page 12, folder "f_1" and book 3. Fewer parts throw,
        // non-numeric page or book parts throw from parseInt, and empty parts leave those fields
        // unset.
        val array = pageIdAndFolderId.split("-")
        val noteId = array[0]
        val folderId = array[1]
        val bookId = array[2]
        val oldNote = database.noteDao().getNote(noteId, folderId)
        val networkState = MutableLiveData<NetworkState>()
        // An existing note is returned as it is with no queued work; a new note is inserted first,
        // and then two note operations are queued in this order.
        if (oldNote == null) {
            val newNote =
                NoteEntity(app.notes.viewmodel.NoteBookViewModel.Companion.generateFolderId())
            newNote.type = "2"
            if (bookId.length > 0) {
                newNote.bookId = Integer.parseInt(bookId)
            }
            if (noteId.length > 0) {
                newNote.pageId = Integer.parseInt(noteId)
            }
            newNote.folderId = folderId
            newNote.modifyTime = System.currentTimeMillis()
            val notebg = Notebg()
            // Requires a pen attribute row for the current user; the non-null assertion throws if
            // there is none.
            notebg.setVirtualPageId(
                database.penAttributeDao().getPenAttributeByUserId(AccountManager.getUid())!!.noteBgIndex.toString()
            )
            newNote.noteBg = notebg
            database.noteDao().insert(newNote)
            networkState.setValue(NetworkState(newNote, Status.SUCCESS))

            ServerQueueSync.getInstance().enqueueOperation(
                database,
                ServerQueueSync.getInstance()
                    .buildNoteOperation(14, -1, newNote)
            )
            ServerQueueSync.getInstance().enqueueOperation(
                database,
                ServerQueueSync.getInstance()
                    .buildNoteOperation(101, 7, newNote)
            )
        } else {
            networkState.setValue(NetworkState(oldNote, Status.SUCCESS))
        }
        return networkState
    }

    /**
     * 建立笔记本并添加同步任务
     *
     * @param noteBook 已有的笔记本，为空时新建
     */
    private fun createFolderNote(
        noteBook: NoteBookEntity?,
        pageIds: MutableList<Int>,
        bookFid: MutableMap<Int, String>,
        networkState: MutableLiveData<NetworkState>
    ) {
        // Either builds a new notebook bound to the first page id (or -1 for an empty list) with a
        // generated folder id and default name, or reuses and updates the given one. In both cases
        // it then queues an operation row carrying the whole page list and marks its cloud state.
        var newNote = NoteBookEntity()
        val currentTime = System.currentTimeMillis()
        if (noteBook == null) {
            newNote.createTime = currentTime.toString()
            // 笔记本页面号
            newNote.bookId = if (pageIds.isEmpty()) -1 else pageIds[0]
            // 云笔记本ID，自动生成
            newNote.folderId =
                app.notes.viewmodel.NoteBookViewModel.Companion.generateFolderId()
            newNote.folderName = newNote.getDefaultName()
            newNote.modifyTime = System.currentTimeMillis().toString()

            // 插入笔记本本地
            database.bookDao().insert(newNote)
        } else {
            newNote = noteBook
            newNote.modifyTime = currentTime.toString()
            database.bookDao().update(noteBook)
        }

        // 添加同步任务
        val queueEntity = ServerQueueEntity()
        queueEntity.operateId = newNote.getFolderId()
        queueEntity.userID = AccountManager.getUid()
        queueEntity.bookId = if (pageIds.isEmpty()) -1 else pageIds[0]
        queueEntity.folderId = newNote.getFolderId()
        queueEntity.operateType = 13
        queueEntity.operateDetail = -1
        queueEntity.modifyTime = DateUtils.currentMillis().toString()
        queueEntity.bookIdList = pageIds
        queueEntity.editName = newNote.folderName
        database.serverQueueDao().insert(queueEntity)

        ServerQueueSync.getInstance()
            .updateCloudState(database, queueEntity.operateId, 2)

        // 页码绑定笔记本
        NotePrefs.setBookFolderId(newNote.bookId, newNote.folderId)
        bookFid[newNote.bookId] = newNote.folderId
        pageIds.remove(newNote.bookId)
        networkState.setValue(NetworkState(bookFid, Status.SUCCESS))
    }

    companion object
}
