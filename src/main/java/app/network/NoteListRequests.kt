/*
 * Builds form-parameter maps for listing notes and note folders and passes each map to ApiClient,
 * returning the Observable without subscribing to it. Every request starts from the account's uId
 * and accessToken, read from AccountManager at call time, plus the page size as number. Note lists
 * all go through getNote and differ by listType: "0" for plain or folder listing, "2" for label
 * filtering and "1" for keyword search. Folder lists go through getFolderList. The variants that
 * take a note or folder id add it as a cursor, and the latestGetTime variants send a time in place
 * of a cursor.
 */
package app.network

import app.account.AccountManager
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.NoteListBean
import com.zendeza.zytnote.model.jbean.NoteBookListBean
import io.reactivex.Observable

class NoteListRequests {
    /**
     * Asks getNote for notes before noteId, which is sent as beforeNoteId, within a folder or
     * within a note type.
     */
    fun getNoteListByFolder(
            number: Int,
            noteId: String,
            noteType: Int,
            folderId: String,
            listType: Int = 1,
    ): Observable<BaseEntity<NoteListBean>> {
        val params = mutableMapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString()
        )
        // Example: folderId "0" with noteType 3 sends noteType "3" and no folderId. Folder "17"
        // with noteType 3 sends noteType "2" plus folderId "17", so a real folder overrides the
        // caller's type.
        if (folderId != "0") {
            params["noteType"] = "2"
            params["folderId"] = folderId
        } else {
            params["noteType"] = noteType.toString()
        }
        params["listType"] = "0"
        params["beforeNoteId"] = noteId

        return ApiClient.getInstance().getNote(params)
    }

    /**
     * Builds the same parameters as getNoteListByFolder but sends no beforeNoteId, so no cursor
     * reaches the server.
     */
    fun getNoteListInFolder(
            number: Int,
            noteType: Int,
            folderId: String,
            listType: Int = 1,
    ): Observable<BaseEntity<NoteListBean>> {
        val params = mutableMapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString()
        )
        if (folderId != "0") {
            params["noteType"] = "2"
            params["folderId"] = folderId
        } else {
            params["noteType"] = noteType.toString()
        }
        params["listType"] = "0"

        return ApiClient.getInstance().getNote(params)
    }

    /**
     * The label id travels in filterContent, and listType "2" marks the request as a label filter.
     */
    fun filterNotesByLabel(number: Int, labelId: String, noteType: Int, startDate: Long, endDate: Long): Observable<BaseEntity<NoteListBean>> {
        val params = mutableMapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString(),
                "listType" to "2",
                "filterContent" to labelId,
                "noteType" to noteType.toString()
        )
        // The range is sent only when both ends are non-zero. If either one is 0L, neither date is
        // added, so startDate 5 with endDate 0 sends no range at all.
        if (startDate == 0L || endDate == 0L) {
        } else {
            params["searchStartDate"] = startDate.toString()
            params["searchEndDate"] = endDate.toString()
        }
        return ApiClient.getInstance().getNote(params)
    }

    /**
     * Same as filterNotesByLabel, plus noteId as the beforeNoteId cursor. Dates follow the same
     * both-non-zero rule.
     */
    fun filterNotesByLabelBefore(number: Int, labelId: String, noteId: String, noteType: Int, startDate: Long, endDate: Long): Observable<BaseEntity<NoteListBean>> {
        val params = mutableMapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString(),
                "listType" to "2",
                "filterContent" to labelId,
                "beforeNoteId" to noteId,
                "noteType" to noteType.toString()
        )
        if (startDate == 0L || endDate == 0L) {
        } else {
            params["searchStartDate"] = startDate.toString()
            params["searchEndDate"] = endDate.toString()
        }
        return ApiClient.getInstance().getNote(params)
    }

    /**
     * The keyword goes in filterContent under listType "1". A range is added only when startDate
     * and endDate are both non-zero.
     */
    fun searchNotes(number: Int, keyword: String, noteType: Int, startDate: Long, endDate: Long): Observable<BaseEntity<NoteListBean>> {
        val params = mutableMapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString(),
                "listType" to "1",
                "filterContent" to keyword,
                "noteType" to noteType.toString()
        )
        if (startDate == 0L || endDate == 0L) {
        } else {
            params["searchStartDate"] = startDate.toString()
            params["searchEndDate"] = endDate.toString()
        }
        return ApiClient.getInstance().getNote(params)
    }

    /**
     * Same as searchNotes, plus noteId as the beforeNoteId cursor.
     */
    fun searchNotesBefore(number: Int, keyword: String, noteId: String, noteType: Int, startDate: Long, endDate: Long): Observable<BaseEntity<NoteListBean>> {
        val params = mutableMapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString(),
                "listType" to "1",
                "filterContent" to keyword,
                "beforeNoteId" to noteId,
                "noteType" to noteType.toString()
        )
        if (startDate == 0L || endDate == 0L) {
        } else {
            params["searchStartDate"] = startDate.toString()
            params["searchEndDate"] = endDate.toString()
        }
        return ApiClient.getInstance().getNote(params)
    }

    /**
     * Lists folders of one folderType through getFolderList. A read-only map is enough because no
     * key is added conditionally.
     */
    fun getNoteBooks(number: Int, folderType: Int): Observable<BaseEntity<NoteBookListBean>> {
        val params = mapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString(),
                "folderType" to folderType.toString()
        )
        return ApiClient.getInstance().getFolderList(params)
    }

    /**
     * The folder cursor is an Int and is turned into a string, unlike the note cursors, which are
     * passed in as String ids.
     */
    fun getNoteBooksAfterFolder(number: Int, beforeFolderId: Int, folderType: Int): Observable<BaseEntity<NoteBookListBean>> {
        val params = mapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString(),
                "beforeFolderId" to beforeFolderId.toString(),
                "folderType" to folderType.toString()
        )
        return ApiClient.getInstance().getFolderList(params)
    }

    /**
     * Sends listType "0" with latestGetTime and no cursor or folder, so the time alone narrows the
     * note list.
     */
    fun getLatestNotes(number: Int, latestGetTime: Long): Observable<BaseEntity<NoteListBean>> {
        val params = mapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString(),
                "listType" to "0",
                "latestGetTime" to latestGetTime.toString()
        )
        return ApiClient.getInstance().getNote(params)
    }

    /**
     * Folder counterpart of getLatestNotes: latestGetTime plus folderType, sent to getFolderList.
     */
    fun getNoteBooksSince(number: Int, latestGetTime: Long, folderType: Int): Observable<BaseEntity<NoteBookListBean>> {
        val params = mapOf(
                "uId" to AccountManager.uid,
                "accessToken" to AccountManager.accessToken,
                "number" to number.toString(),
                "latestGetTime" to latestGetTime.toString(),
                "folderType" to folderType.toString()
        )
        return ApiClient.getInstance().getFolderList(params)
    }

    /**
     * create builds a new NoteListRequests on each call and getInstance just delegates to it. The
     * class keeps no state, so separate instances behave alike.
     */
    companion object {
        fun create(): NoteListRequests = NoteListRequests()

        fun getInstance(): NoteListRequests = create()
    }
}
