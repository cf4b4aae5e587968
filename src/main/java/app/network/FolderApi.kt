/*
 * Builds the request parameters for the folder and notebook endpoints and hands each set to a
 * single ApiClient call, returning that call's Observable. Every public method begins by reading
 * the user id and access token from AccountManager. It then adds the fields for its own operation
 * and delegates. Timestamps come from the device clock at the moment the request is built. The
 * class keeps no state between calls.
 */
package app.network

import app.account.AccountManager
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.jbean.NoteBookListBean
import com.zendeza.zytnote.model.jbean.NoteBookResult
import com.zendeza.zytnote.room.bean.NoteBookEntity
import io.reactivex.Observable

class FolderApi {
    companion object {
        fun create(): FolderApi {
            return FolderApi()
        }

        /**
         * This is not a singleton: like create, it returns a new FolderApi on every call. The
         * class holds no state, so separate instances behave the same.
         */
        fun getInstance(): FolderApi = create()
    }

    /**
     * Convert a book id list to json string.
     * @return The format is like: [{"bookId":1},{"bookId":2}]
     */
    private fun toBookIdsJson(ids: List<Int>): String {
        // An empty list yields "[]". Duplicate ids are kept, one object per id in list order.
        val arr = JSONArray()
        ids.forEach { id ->
            val entry = JSONObject()
            entry["bookId"] = id
            arr.add(entry)
        }
        return arr.toJSONString()
    }

    fun searchNoteBooks(list: List<Int>): Observable<BaseEntity<NoteBookListBean>> {
        val params = HashMap<String, String>()
        // Credentials are read from AccountManager each time a request is built and are not cached
        // here.
        params["uId"] = AccountManager.uid
        params["accessToken"] = AccountManager.accessToken
        // The whole id list travels as one string parameter, encoded by toBookIdsJson.
        params["bookId"] = toBookIdsJson(list)
        return ApiClient.getInstance().queryFolders(params)
    }

    fun getPage(folderId: String, pageId: Int): Observable<BaseEntity<JSONObject>> {
        val params = HashMap<String, String>()
        params["uId"] = AccountManager.uid
        params["accessToken"] = AccountManager.accessToken
        params["noteType"] = "2"
        params["folderId"] = folderId
        params["pageId"] = pageId.toString()
        // createTime is the device clock in milliseconds when the request is built.
        params["createTime"] = System.currentTimeMillis().toString()
        return ApiClient.getInstance().getNotesForPage(params)
    }

    fun addFolder2(operate: Int, noteBookEntity: NoteBookEntity): Observable<BaseEntity<NoteBookResult>> {
        val params = HashMap<String, String>()
        params["uId"] = AccountManager.uid
        params["accessToken"] = AccountManager.accessToken
        val operateStr = operate.toString()
        params["folderOperate"] = operateStr
        // The fields sent depend on operate. 0 sends name, bookId, folderType and createTime but
        // no folderId. 1 sends folderId, name and modifyTime. 2 sends only folderId and
        // modifyTime. Any other value sends just the credentials and folderOperate.
        when (operate) {
            0 -> {
                params["createTime"] = System.currentTimeMillis().toString()
                params["folderName"] = noteBookEntity.folderName
                params["bookId"] = noteBookEntity.bookId.toString()
                params["folderType"] = noteBookEntity.folderType.toString()
            }
            1 -> {
                params["folderId"] = noteBookEntity.folderId
                params["modifyTime"] = System.currentTimeMillis().toString()
                params["folderName"] = noteBookEntity.folderName
            }
            2 -> {
                params["folderId"] = noteBookEntity.folderId
                params["modifyTime"] = System.currentTimeMillis().toString()
            }
        }
        return ApiClient.getInstance().editFolder(params)
    }

    fun lockFolder(noteBookEntity: NoteBookEntity): Observable<BaseEntity<Any>> {
        // Unlike the map-based calls, the credentials, folder id and status go to ApiClient as
        // separate arguments, with status passed unchanged from the entity.
        return ApiClient.getInstance().lockFolder(
            AccountManager.uid,
            AccountManager.accessToken,
            noteBookEntity.folderId,
            noteBookEntity.status
        )
    }
}
