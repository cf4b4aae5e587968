/*
 * Keeps note settings, sync timestamps and cloud-storage upload settings as typed getters and
 * setters over PreferenceStore, each tied to one private key string. init must run first: it
 * initializes PreferenceStore and keeps the Context that refreshBookFolder needs to open the Room
 * database. Per-book folder ids are stored under the book id itself rather than under a named key.
 * clearCache removes the list timestamps and the display and sort choices, then commits, and
 * leaves the other entries in place.
 */
package app.account

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils

import com.zendeza.lib.pen.cache.PreferenceStore
import com.zendeza.zytnote.room.RoomAiWriterDatabase

/**
 * The object keeps the Context from init for as long as the process lives, hence the suppressed
 * lint warning; passing an application context avoids pinning an Activity.
 */
@SuppressLint("StaticFieldLeak")
object NotePrefs {
    private lateinit var mContext: Context
    /**
     * Each value is the stored entry name, so changing one makes data saved under the old string
     * unreachable.
     */
    private val KEY_FIRST_MARK = "key_first_mark"
    private val KEY_NOTE_EDIT_FIRST_ENTER = "key_note_edit_first_enter"
    private val KEY_NOTE_EDIT_FIRST_PHOTO_ENTER = "key_note_edit_first_photo_enter"
    private val KEY_LIST_SORT_TYPE = "key_list_sort_type"
    private val KEY_NOTE_LIST_SHOW_TYPE = "key_note_list_show_type"
    private val KEY_NOTE_FOLDER_LIST_SHOW_TYPE = "key_note_folder_list_show_type"
    private val KEY_NOTE_BOOK_FOLDER_ID = "key_note_book_folder_id"
    private val KEY_NOTE_LIST_LATEST_GET_TIME = "key_note_list_latest_get_time"
    private val KEY_NOTE_BOOK_LATEST_GET_TIME = "key_note_book_latest_get_time"
    private val KEY_OSS_BUCKET = "key_oss_bucket"
    private val KEY_OSS_ACCESS_KEY_ID = "key_oss_access_key_id"
    private val KEY_OSS_ACCESS_KEY_SECRET = "key_oss_access_key_secret"
    private val KEY_OSS_SECURITY_TOKEN = "key_oss_security_token"
    private val KEY_OSS_EXPIRATION = "key_oss_expiration"
    private val KEY_OSS_FEEDBACK_FILE_PREFIX = "key_oss_feedback_file_prefix"
    private val KEY_OSS_AUDIO_FILE_PREFIX = "key_oss_audio_file_prefix"
    private val KEY_OSS_IMG_FILE_PREFIX = "key_oss_img_file_prefix"
    private val KEY_OSS_ORIGIN_IMG_FILE_PREFIX = "key_oss_origin_img_file_prefix"
    private val KEY_OSS_BG_IMG_FILE_PREFIX = "key_oss_bg_img_file_prefix"
    private val KEY_OSS_DOT_FILE_PREFIX = "key_oss_dot_file_prefix"

    private val KEY_FIRST_INSTALL = "key_first_install"

    /**
     * These two names lack the key_ prefix used above and must stay as written to match entries
     * already saved.
     */
    private val KEY_PRIVACY_POLICY_STATUS = "privacyPolicyStatus"
    private val KEY_CURRENT_IP_TYPE = "current_ip_type_key"

    private val KEY_HAS_LOW_BATTERY_DIALOG_SHOWED="key_has_low_battery_dialog_showed"
    /**
     * getBoolean is called without a default, so an unset flag reads as whatever PreferenceStore
     * returns for a missing key, unlike isPrivacyPolicyStatus, which supplies true.
     */
    fun isFirstMark():Boolean{

        return PreferenceStore.getBoolean(KEY_FIRST_MARK)
    }
    fun setFirstMark(isFirstMark:Boolean){
        PreferenceStore.putBoolean(KEY_FIRST_MARK,isFirstMark)
    }
    fun isNoteEditFirstEnter():Boolean{
        return PreferenceStore.getBoolean(KEY_NOTE_EDIT_FIRST_ENTER)
    }
    fun setNoteEditFirstEnter(isNoteEditFirstEnter:Boolean){
        PreferenceStore.putBoolean( KEY_NOTE_EDIT_FIRST_ENTER, isNoteEditFirstEnter)
    }
    fun isNoteEditFirstPhotoEnter():Boolean{
        return PreferenceStore.getBoolean(KEY_NOTE_EDIT_FIRST_PHOTO_ENTER)
    }
    fun setNoteEditFirstPhotoEnter(isNoteEditFirstPhotoEnter:Boolean){
        PreferenceStore.putBoolean( KEY_NOTE_EDIT_FIRST_PHOTO_ENTER, isNoteEditFirstPhotoEnter)
    }

    fun setFirstInstall(isFirstInstall:Boolean){
        PreferenceStore.putBoolean( KEY_FIRST_INSTALL, isFirstInstall)
    }

    fun setHasLowBatteryDialogShowed(isShowed:Boolean){
        PreferenceStore.putBoolean(KEY_HAS_LOW_BATTERY_DIALOG_SHOWED,isShowed)
    }
    /**
     * 初始化变量
     *
     */
    val instance: NotePrefs get() = this

    /**
     * Must run before refreshBookFolder, which reads the lateinit mContext and throws if it was
     * never set; a second call replaces the stored context and calls PreferenceStore.init again.
     */
    fun init(context: Context){
        mContext=context
        PreferenceStore.init(context)
    }
    /**
     * Acts only when the folder stored for the book is non-empty and equals folderId; it then
     * stores the first folder the DAO returns for that book, or an empty id if there is none.
     * Example: book 7 holds "f1", and refreshBookFolder(7, "f1") with folders [f2, f3] saves "f2",
     * while refreshBookFolder(7, "f9") changes nothing. The DAO query runs on the calling thread.
     */
    fun refreshBookFolder(bookId: Int,folderId:String){
        val currentFolderId = getBookFolderId(bookId)
        if ((!TextUtils.isEmpty(currentFolderId)) && currentFolderId == folderId){
            val folderEntity = RoomAiWriterDatabase.getInstance(mContext).bookDao().getFolderByBookId(bookId)
            setBookFolderId(bookId, if (folderEntity.isNotEmpty()) folderEntity.get(0).folderId else "")
        }
    }
    /**
     * The key is the book id in decimal, so book 7 uses the entry "7"; these entries share the
     * store with the named keys, and clearCache does not remove them.
     */
    fun getBookFolderId(bookId: Int): String {
        return PreferenceStore.getString(bookId.toString())
    }
    fun setBookFolderId(bookId: Int, folderId: String) {
        PreferenceStore.putString(bookId.toString(), folderId)
    }
    /**
     * Returns 0 when the entry is absent, which is the case after clearCache.
     */
    fun getNoteBookLatestGetTime():Long{
        return PreferenceStore.getLong(KEY_NOTE_BOOK_LATEST_GET_TIME, 0)
    }
    fun setNoteBookLatestGetTime(noteBookLatestGetTime: Long){
        PreferenceStore.putLong(KEY_NOTE_BOOK_LATEST_GET_TIME, noteBookLatestGetTime)
    }

    fun getNoteListLatestGetTime():Long{
        return PreferenceStore.getLong(KEY_NOTE_LIST_LATEST_GET_TIME, 0)
    }
    fun setNoteListLatestGetTime(noteListLatestGetTime: Long){
        PreferenceStore.putLong(KEY_NOTE_LIST_LATEST_GET_TIME, noteListLatestGetTime)
    }

    fun getOssBucket():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_BUCKET,"zytnote")
    }
    fun setOssBucket(bucket: String){
        PreferenceStore.putString(KEY_OSS_BUCKET,bucket)
    }
    /**
     * The key id, secret, token and expiration are saved as four separate entries, so a caller
     * refreshing credentials must set all four, or the store will hold a mix of old and new
     * values.
     */
    fun getOssAccessKeyId():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_ACCESS_KEY_ID,"")
    }
    fun setOssAccessKeyId(accessKeyId: String){
        PreferenceStore.putString(KEY_OSS_ACCESS_KEY_ID,accessKeyId)
    }
    fun getOssAccessKeySecret():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_ACCESS_KEY_SECRET,"")
    }
    fun setOssAccessKeySecret(accessKeySecret: String){
        PreferenceStore.putString(KEY_OSS_ACCESS_KEY_SECRET,accessKeySecret)
    }
    fun getOssSecurityToken():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_SECURITY_TOKEN,"")
    }
    fun setOssSecurityToken(securityToken: String){
        PreferenceStore.putString(KEY_OSS_SECURITY_TOKEN,securityToken)
    }
    fun getOssExpiration():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_EXPIRATION,"")
    }
    fun setOssExpiration(expiration: String){
        PreferenceStore.putString(KEY_OSS_EXPIRATION,expiration)
    }

    fun getOssFeedbackFilePrefix():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_FEEDBACK_FILE_PREFIX,"")
    }
    fun setOssFeedbackFilePrefix(prefix: String){
        PreferenceStore.putString(KEY_OSS_FEEDBACK_FILE_PREFIX,prefix)
    }

    /**
     * The built-in prefixes end with a slash, so a file name can be appended directly; the
     * feedback prefix above has no such fallback.
     */
    fun getOssAudioFilePrefix():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_AUDIO_FILE_PREFIX,"aiwrite/app/record/")
    }
    fun setOssAudioFilePrefix(prefix: String){
        PreferenceStore.putString(KEY_OSS_AUDIO_FILE_PREFIX,prefix)
    }
    fun getOssImgFilePrefix():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_IMG_FILE_PREFIX,"aiwrite/app/dotPicture/")
    }
    fun setOssImgFilePrefix(prefix: String){
        PreferenceStore.putString(KEY_OSS_IMG_FILE_PREFIX,prefix)
    }
    fun getOssOriginImgFilePrefix():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_ORIGIN_IMG_FILE_PREFIX,"aiwrite/app/origin/")
    }
    fun setOssOriginImgFilePrefix(prefix: String){
        PreferenceStore.putString(KEY_OSS_ORIGIN_IMG_FILE_PREFIX,prefix)
    }
    fun getOssBgImgFilePrefix():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_BG_IMG_FILE_PREFIX,"aiwrite/app/newimage/")
    }
    fun setOssBgImgFilePrefix(prefix: String){
        PreferenceStore.putString(KEY_OSS_BG_IMG_FILE_PREFIX,prefix)
    }
    fun getOssDotFilePrefix():String{
        return PreferenceStore.getStringOrDefault(KEY_OSS_DOT_FILE_PREFIX,"aiwrite/app/dotData/")
    }
    fun setOssDotFilePrefix(prefix: String){
        PreferenceStore.putString(KEY_OSS_DOT_FILE_PREFIX,prefix)
    }



    /**
     * Reads true when no choice has ever been saved.
     */
    fun isPrivacyPolicyStatus():Boolean{
        return PreferenceStore.getBooleanOrDefault(KEY_PRIVACY_POLICY_STATUS,true)
    }

    fun setPrivacyPolicyStatus(agree:Boolean){
        PreferenceStore.putBoolean(KEY_PRIVACY_POLICY_STATUS,agree )
    }

    /**
     * Removes only the list timestamps, display and sort choices and the IP type, then calls
     * commit once; credentials, upload prefixes, first-run flags, privacy status and the per-book
     * folder ids are kept.
     */
    fun clearCache(){
        PreferenceStore.remove(KEY_NOTE_LIST_LATEST_GET_TIME)

        PreferenceStore.remove(KEY_NOTE_BOOK_LATEST_GET_TIME)

        PreferenceStore.remove(KEY_NOTE_BOOK_FOLDER_ID)
        PreferenceStore.remove(KEY_CURRENT_IP_TYPE)

        PreferenceStore.remove(KEY_NOTE_FOLDER_LIST_SHOW_TYPE) //笔记本列表展示方式

        PreferenceStore.remove(KEY_NOTE_LIST_SHOW_TYPE) //笔记列表展示方式

        PreferenceStore.remove(KEY_LIST_SORT_TYPE) //笔记和笔记本列表排序方式

        PreferenceStore.commit()



    }
}
