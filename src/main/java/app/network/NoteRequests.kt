/*
 * Builds parameter maps for changing notes and their attachments (delete, create, update,
 * background, recordings, sharing) and passes each to the matching ApiClient call, returning the
 * Observable unsubscribed. Most calls carry uId and accessToken read from AccountManager at call
 * time. Create, update and delete share editNote and are told apart by noteOperate: "0" create,
 * "1" update, "2" delete. List-valued fields are sent as JSON array text built by the private
 * helpers, and batchAddNotes packs many notes' operations into one JSON array for getEditList.
 */
package app.network

import app.account.AccountManager
import app.util.AppUtils
import com.alibaba.fastjson.JSONObject
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.EditNoteResult
import com.zendeza.zytnote.model.NoteListBean
import com.zendeza.zytnote.model.jbean.BaseBean
import com.zendeza.zytnote.model.jbean.DefaultShareEmailBean
import com.zendeza.zytnote.model.jbean.DocFileBean
import com.zendeza.zytnote.model.jbean.ImageUrl
import com.zendeza.zytnote.room.bean.NoteEntity
import org.json.JSONArray
import io.reactivex.Observable

class NoteRequests {

    fun deleteNote(note: NoteEntity): Observable<BaseEntity<EditNoteResult>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "noteOperate" to "2",
            "noteId" to note.noteId,
        )
        return ApiClient.getInstance().editNote(params)
    }

    /**
     * Uses the same noteOperate "2" as deleteNote, but the ids go in noteList as one JSON array
     * string, for example ids a and b become ["a","b"].
     */
    fun deleteNotes(notes: List<String>): Observable<BaseEntity<EditNoteResult>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "noteOperate" to "2",
            "noteList" to notesJson(notes)
        )
        return ApiClient.getInstance().editNote(params)
    }

    /**
     * Sends only the note id, to the separate clearNote endpoint rather than editNote.
     */
    fun clearNote2(note: NoteEntity): Observable<BaseEntity<BaseBean>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "noteId" to note.noteId
        )
        return ApiClient.getInstance().clearNote(params)
    }

    fun deletePic(note: NoteEntity): Observable<BaseEntity<Any>> {
        val params = mapOf(
            "noteId" to note.noteId,
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
        )
        return ApiClient.getInstance().deleteImageInsert(params)
    }

    /**
     * noteBgJson dereferences note.noteBg with !!, so a note without a background throws before
     * any request is built.
     */
    fun changeBg2(note: NoteEntity): Observable<BaseEntity<Any>> {
        val params = mapOf(
            "noteId" to note.noteId,
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "noteBg" to noteBgJson(note)
        )
        return ApiClient.getInstance().setNoteBackground(params)
    }

    /**
     * The audio id is sent under the key recordId, which is the same key updateRecord2 uses.
     */
    fun deleteAudio(noteId: String, audioId: String): Observable<BaseEntity<Any>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "noteId" to noteId,
            "accessToken" to AccountManager.accessToken,
            "recordId" to audioId
        )
        return ApiClient.getInstance().deleteRecord(params)
    }

    fun getOriginImage2(noteId: String): Observable<BaseEntity<ImageUrl>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "noteId" to noteId
        )
        return ApiClient.getInstance().getOriginImage(params)
    }

    fun getDocFile2(content: String): Observable<BaseEntity<DocFileBean>> {
        // uid is read once so that the empty check and the value sent are the same reading.
        val uid = AccountManager.uid
        val params = mapOf(
            // without a user id a random one is sent
            "uId" to if (uid == "") AppUtils.randomString(6) else uid,
            "accessToken" to AccountManager.accessToken,
            "content" to content,
        )
        return ApiClient.getInstance().getDocFile(params)
    }

    fun updateRecord2(recordName: String, recordId: String): Observable<BaseEntity<Any>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "recordName" to recordName,
            "recordId" to recordId
        )
        return ApiClient.getInstance().updateRecord(params)
    }

    fun addShare(mail: String, noteId: String): Observable<BaseEntity<Any>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "mail" to mail,
            "noteId" to noteId
        )
        return ApiClient.getInstance().addShareInfo(params)
    }

    fun getShareEmail(): Observable<BaseEntity<DefaultShareEmailBean>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken
        )
        return ApiClient.getInstance().getShareEmail(params)
    }

    /**
     * Creates a note through editNote with noteOperate "0". noteName, folderId and pageId are each
     * wrapped in a one-element JSON array, and labelList holds every label id.
     */
    fun createNote(note: NoteEntity): Observable<BaseEntity<EditNoteResult>> {
        val params = mutableMapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "noteOperate" to "0",
            "noteName" to noteNameJson(note),
            "createTime" to note.createTime.toString(),
            "labelList" to labelIdsJson(note)
        ).apply {
            // When folderId is null, neither folderId nor pageId is sent, even if pageId has a
            // value.
            if (note.folderId != null) {
                put("folderId", folderIdsJson(note))
                put("pageId", pageIdJson(note))
            }
        }

        // bookId and type are added to every create as plain strings, outside the folder check.
        params["bookId"] = note.bookId.toString()
        params["type"] = note.type.toString()

        return ApiClient.getInstance().editNote(params)
    }

    /**
     * A null or empty label list gives "[]"; otherwise each label id is appended in list order.
     */
    private fun labelIdsJson(entity: NoteEntity): String {
        return JSONArray().also { array ->
            entity.label?.forEach {
                array.put(it.id)
            }
        }.toString()
    }

    private fun folderIdsJson(entity: NoteEntity): String {
        return JSONArray().also { array ->
            array.put(entity.folderId)
        }.toString()
    }

    private fun pageIdJson(entity: NoteEntity): String {
        return JSONArray().also { array ->
            array.put(entity.pageId)
        }.toString()
    }

    private fun noteNameJson(entity: NoteEntity): String {
        return JSONArray().also { array ->
            array.put(entity.noteName)
        }.toString()
    }

    /**
     * Builds a fastjson object with one fixed key holding the background's virtualPageId.
     */
    private fun noteBgJson(entity: NoteEntity): String {
        return JSONObject().also { map ->
            map["10000"] = entity.noteBg!!.virtualPageId
        }.toJSONString()
    }

    /**
     * Keeps the list's order and any duplicates, so each id appears exactly as often as the caller
     * passed it.
     */
    private fun notesJson(list: List<String>): String {
        return JSONArray().also { array ->
            list.forEach {
                array.put(it)
            }
        }.toString()
    }

    /**
     * Builds one object per note with the common fields. Only operate 0 adds createTime, and only
     * operate 1 adds editTime (taken from modifyTime) and labelList.
     */
    private fun batchOperationsJson(list: List<NoteEntity>): String {
        return com.alibaba.fastjson.JSONArray().also { outerArray ->
            list.forEach {
                val array = JSONObject()
                array["noteOperate"] = it.operate
                array["noteId"] = it.noteId
                array["type"] = it.type
                array["folderId"] = it.folderId
                array["noteName"] = it.noteName
                array["pageId"] = it.pageId
                array["bookId"] = it.bookId
                // Example: a note with operate 0 gains createTime, one with operate 1 gains
                // editTime and labelList, and any other operate value carries only the common
                // fields.
                if (it.operate == 0) {
                    array["createTime"] = it.createTime
                }
                if (it.operate == 1) {
                    array["editTime"] = it.modifyTime
                    array["labelList"] = labelIdsJson(it)
                }
                outerArray.add(array)
            }
        }.toJSONString()
    }

    /**
     * Every note's operation travels in the single noteEditList field. The reply is typed as
     * NoteListBean, not EditNoteResult.
     */
    fun batchAddNotes(mutableList: List<NoteEntity>): Observable<BaseEntity<NoteListBean>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "noteEditList" to batchOperationsJson(mutableList),
        )
        return ApiClient.getInstance().getEditList(params)
    }

    /**
     * editTime comes from modifyTime. Unlike createNote, no folder, page, book or type fields are
     * sent.
     */
    fun updateNote(note: NoteEntity): Observable<BaseEntity<EditNoteResult>> {
        val params = mapOf(
            "uId" to AccountManager.uid,
            "accessToken" to AccountManager.accessToken,
            "noteOperate" to "1",
            "noteId" to note.noteId,
            "noteName" to noteNameJson(note),
            "editTime" to note.modifyTime.toString(),
            "labelList" to labelIdsJson(note)
        )
        return ApiClient.getInstance().editNote(params)
    }


    companion object {
        fun create(): NoteRequests = NoteRequests()

        fun getInstance(): NoteRequests = create()
    }
}
