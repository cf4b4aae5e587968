/*
 * Gathers app-wide helpers for a pen-and-paper note app: server address getters, book-id tables
 * for the printed paper layouts, hit tests that turn pen dots into control-strip actions, camera
 * and locale setup, preference-backed values, a document export into shared storage, and mail
 * sending. The object keeps no fields of its own. Persistent state lives in PreferenceStore,
 * NotePrefs, the Room database and SharedPreferences, which each method reads or writes directly.
 * Several book ids share the same y bands in checkInBottomArea and checkNotePageType (for example
 * 1000 uses 1158 to 1196 in both), so a layout change touches both. Helpers that start screens
 * cast the given context to Activity.
 */
package app.util

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.AndroidException
import android.util.Log
import android.util.TypedValue
import app.account.AccountManager
import app.account.AppLogger
import app.account.NotePrefs
import app.download.OssFileManager
import app.mail.MailMessage
import app.mail.MailSender
import app.network.ApiClient
import app.network.ServerSetting
import app.network.subscribe
import app.pen.PenManager
import app.util.ToastUtils
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.cache.PreferenceStore
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.CameraActivity
import com.zendeza.zytnote.activity.EditNoteActivity
import com.zendeza.zytnote.activity.PlayAudioActivity
import com.zendeza.zytnote.camera2.CameraActivityNew
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.widget.LoadingDialog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern
import kotlin.streams.asSequence

object AppUtils {
    /**
     * The getter re-evaluates on every read, so each access passes the literal through
     * ServerSetting.address again instead of caching a result.
     */
    val ossEndpoint: String
        get() = ServerSetting.address("https://oss-cn-beijing.aliyuncs.com")

    val noteServerUrl: String
        get() = ServerSetting.address("https://app-backend.example")

    val ossCallbackUrl: String
        get() = ServerSetting.address("https://app-backend.example/aliyun/oss/callback/")

    /**
     * Any exception is printed and turned into null, and getVersionName forces that null with !!.
     * The flags value is passed through unchanged.
     */
    private fun getPackageInfo2(context: Context): PackageInfo? {
        return try {
            context.getPackageManager().getPackageInfo(context.getPackageName(), 16384)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // True while the stored OSS expiration time has not been reached yet.
    fun validateSessionExpired(): Boolean {
        // The expiration time is compared in seconds, because currentMillis is divided by 1000
        // first. An empty stored value returns false without parsing.
        val notePrefs = NotePrefs
        if (notePrefs.getOssExpiration().isNotEmpty()) {
            if (DateUtils.currentMillis() / 1000 <= DateUtils.parseOssExpiration(notePrefs.getOssExpiration())) {
                return true
            }
        }
        return false
    }

    /**
     * checkInBottomArea passes a bookId here, so these same numbers also act as book ids there.
     */
    fun isSpecialPenid(penId: Int): Boolean {
        return penId == 0 || penId == 1050 || penId == 1060 || penId == 1070 || penId == 1100 || penId == 1101 || penId == 1102
    }

    /**
     * This set is ids 0, 9, 10, 11, 14 and 15 plus every id from isSpecialPenid. Any other value,
     * including a negative one, gives false.
     */
    fun checkBookIsInPenAble(bookId: Int): Boolean {
        return bookId == 9 || bookId == 10 || bookId == 11 || bookId == 0 || bookId == 14 || bookId == 15 || bookId == 1050 || bookId == 1060 || bookId == 1070 || bookId == 1100 || bookId == 1101 || bookId == 1102
    }

    /**
     * The list is inverted: the fourteen ids here are the non-standard ones, and every other id,
     * unknown ones included, counts as standard. getPagesLabel uses this to decide whether to add
     * 1 to the page id.
     */
    fun checkBookIsStandard(bookId: Int): Boolean {
        if (bookId == 6 || bookId == 1000 || bookId == 1040 || bookId == 1080 || bookId == 1090 || bookId == 1100 || bookId == 1200 || bookId == 1201 || bookId == 1300 || bookId == 1301 || bookId == 1303 || bookId == 1101 || bookId == 1102 || bookId == 4001) {
            return false
        }
        return true
    }

    /**
     * The toast is always shown first. Only the first note of the given type is used, and when
     * none exists nothing else happens. The pen cache is opened for that note and a loading dialog
     * stays up until PenCacheManager.save calls back.
     */
    fun openNoteByType(context: Context, type: String = "0") {
        ToastUtils.showToast(context, context.getString(R.string.enter_play_audio_function))
        val noteTypes = RoomAiWriterDatabase.getInstance(context).noteDao().getNoteType(type)
        if (noteTypes.isNotEmpty()) {
            PenCacheManager.getInstance().openCache(noteTypes[0].noteId)
            LoadingDialog.showOnUiThread(context, 0, null)
            // Starting PlayAudioActivity inside the save callback puts it after the save finishes.
            // The dialog is dismissed first in that same callback.
            PenCacheManager.getInstance().save {
                LoadingDialog.dismissCurrent()
                val intent = Intent(context, PlayAudioActivity::class.java)
                intent.putExtra("arg_note_key", noteTypes[0])
                intent.putExtra("auto_play_key", true)
                context.startActivity(intent)
            }
        }
    }

    /**
     * The type is fixed to "0" here. The first match opens for editing with mail sharing switched
     * on, and a missing note does nothing.
     */
    fun openEditNote(context: Context) {
        val noteTypes = RoomAiWriterDatabase.getInstance(context).noteDao().getNoteType("0")
        if (noteTypes.isNotEmpty()) {
            val intent = Intent(context, EditNoteActivity::class.java)
            intent.putExtra("arg_note_bean", noteTypes[0])
            intent.putExtra("need_share_mail", true)
            context.startActivity(intent)
        }
    }

    /**
     * Each of the length draws is an index in [0, 52) mapped onto the letter string, so index 0
     * gives 'A' and 26 gives 'a'. The result holds only ASCII letters, and a length of 0 gives an
     * empty string.
     */
    fun randomString(length: Long): String {
        return Random()
            .ints(length, 0, 52)
            .asSequence()
            .map("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"::get)
            .joinToString("")
    }

    /**
     * There are four entry points. CameraActivityNew is used when isCameraLegacy returns true and
     * CameraActivity otherwise, each with a folder variant for a non-empty keyId. A null or empty
     * keyId takes the plain start. Every branch casts context to Activity, so any other Context
     * throws ClassCastException.
     */
    fun openCamera(context: Context, maxCount: Int, keyId: String?, requestCode: Int) {
        if (isCameraLegacy(context)) {
            if (keyId != null && keyId.isNotEmpty()) {
                CameraActivityNew.startWithFolder(context as Activity, maxCount, keyId, requestCode)
                return
            } else {
                CameraActivityNew.start(context as Activity, maxCount, requestCode)
                return
            }
        } else if (keyId != null && keyId.isNotEmpty()) {
            CameraActivity.startWithFolder(context as Activity, maxCount, keyId, requestCode)
            return
        } else {
            CameraActivity.start2(context as Activity, maxCount, requestCode)
            return
        }
    }

    /**
     * When the recorded rotation is 0, the same bitmap instance comes back. Otherwise
     * ImageUtils2.rotateBitmap supplies the result.
     */
    fun rotateBitmapByExif(originalBitmapPath: String, originalBitmap: Bitmap): Bitmap {
        val degree = ImageUtils2.readExifRotation(originalBitmapPath)
        return if (degree != 0) {
            ImageUtils2.rotateBitmap(degree, originalBitmap)
        } else {
            originalBitmap
        }
    }

    // The 1100, 1300 and 1303 control areas are not counted as bottom area.
    fun checkInBottomArea(dotUnit: DotUnit): Boolean {
        // Because && binds tighter than ||, the first clause means a special id with y >= 1270 and
        // no upper bound. Every other clause is a closed y band for a single book. Only y is
        // tested and x is ignored. For example, book 1050 with y 1190 matches its own band, while
        // y 1280 matches the first clause.
        return isSpecialPenid(dotUnit.bookId) && dotUnit.y >= 1270.0f ||
            (dotUnit.bookId == 1 && dotUnit.y >= 1145.0f && dotUnit.y <= 1195.0f) ||
            (dotUnit.bookId == 1000 && dotUnit.y >= 1158.0f && dotUnit.y <= 1196.0f) ||
            (dotUnit.bookId == 1040 && dotUnit.y >= 1130.0f && dotUnit.y <= 1175.0f) ||
            (dotUnit.bookId == 1080 && dotUnit.y >= 1112.0f && dotUnit.y <= 1162.0f) ||
            (dotUnit.bookId == 1050 && dotUnit.y >= 1170.0f && dotUnit.y <= 1210.0f) ||
            (dotUnit.bookId == 1060 && dotUnit.y >= 1170.0f && dotUnit.y <= 1210.0f) ||
            (dotUnit.bookId == 1070 && dotUnit.y >= 1160.0f && dotUnit.y <= 1210.0f) ||
            (dotUnit.bookId == 1101 && dotUnit.y >= 1190.0f && dotUnit.y <= 1243.0f) ||
            (dotUnit.bookId == 1102 && dotUnit.y >= 1170.0f && dotUnit.y <= 1250.0f)
    }

    // Returns false as soon as any camera only reports LEGACY (2) hardware support.
    fun isCameraLegacy(context: Context): Boolean {
        // An empty camera list returns true, because the loop never sees level 2. Only
        // AndroidException is caught, which includes CameraAccessException, and in that case the
        // method logs and returns false.
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val cameraIdList = cameraManager.cameraIdList
            for (id in cameraIdList) {
                val cameraCharacteristics = cameraManager.getCameraCharacteristics(id)
                if (cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) as Int == 2) {
                    return false
                }
            }
            return true
        } catch (e: AndroidException) {
            Log.e("Camera2Enumerator", "Camera access exception: $e")
            return false
        }
    }

    /**
     * Each branch is a fixed lookup from book id to a section count. Ids 1200 and 1201 both give
     * 1, and ids 4 and 12 both give 192. Any unlisted id gives 0, so an unknown book cannot be
     * told apart from one with no sections.
     */
    fun getServerSections(bookId: Int): Int {
        if (bookId == 1) {
            return 128
        } else if (bookId == 13) {
            return 128
        } else if (bookId == 6) {
            return 48
        } else if (bookId == 1000) {
            return 165
        } else if (bookId == 1200 || bookId == 1201) {
            return 1
        } else if (bookId == 3) {
            return 208
        } else if (bookId == 1040) {
            return 64
        } else if (bookId == 1080) {
            return 48
        } else if (bookId == 1090) {
            return 16
        } else if (bookId == 4 || bookId == 12) {
            return 192
        } else if (bookId == 1303) {
            return 120
        } else if (bookId == 1300 || bookId == 1301) {
            return 160
        } else if (bookId == 8) {
            return 160
        } else if (bookId == 4001) {
            return 32
        } else {
            return 0
        }
    }

    /**
     * The model, brand and OS version getters read android.os.Build on each access. They describe
     * the device, not the app.
     */
    val model: String
        get() = Build.MODEL

    val brand: String
        get() = Build.BRAND

    val osVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * This throws NullPointerException whenever getPackageInfo2 returned null after an exception.
     */
    fun getVersionName(context: Context): String {
        return getPackageInfo2(context)!!.versionName
    }

    fun getIntCache(keyString: String): Int {
        return PreferenceStore.getInt(keyString)
    }

    /**
     * A missing key falls back to 2. getIntCache instead returns whatever PreferenceStore.getInt
     * gives for a missing key.
     */
    fun getIntCacheWithDefault(keyString: String): Int {
        return PreferenceStore.getIntOrDefault(keyString, 2)
    }

    fun setIntCache(keyString: String, i: Int) {
        PreferenceStore.putInt(keyString, i)
    }

    /**
     * The request sends the stored ip type, as a string, for the current AccountManager.uid. A
     * null result from uploadIpType skips the call, and any response is subscribed to and ignored.
     */
    fun uploadCurrentNote() {
        val currentIpType = getCurrentIpType()
        ApiClient.createService(ApiClient.defaultBaseUrl).uploadIpType(AccountManager.uid, currentIpType.toString())
            ?.let {
                subscribe(it) { _ ->
                    // 不处理响应
                }
            }
    }

    /**
     * This reads the same current_ip_type_key preference that setCurrentIpType writes. Through
     * switchIpType, only 0 or 1 is ever stored.
     */
    fun getCurrentIpType(): Int {
        return PreferenceStore.getInt("current_ip_type_key")
    }

    /**
     * The toggle works on the argument, not on the stored value: any nonzero i stores 0, and 0
     * stores 1, so switchIpType(5) stores 0. ApiClient.refresh runs only after the value is stored
     * and the OSS client has been reinitialised.
     */
    fun switchIpType(i: Int) {
        val newIpType = if (i != 0) 0 else 1
        setCurrentIpType(newIpType)
        ApiClient.refresh()
    }

    fun setCurrentIpType(ipType: Int) {
        // The preference is written before initClient runs, so anything initClient reads from it
        // already sees the new type.
        PreferenceStore.putInt("current_ip_type_key", ipType)
        OssFileManager.getInstance().initClient()
    }

    fun isValidEmail(email: String): Boolean {
        // The pattern needs word characters around @ and at least one dot part after the domain,
        // and matches() checks the whole string. For example, a.b+c@d-e.fg matches but user@host
        // does not.
        return Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$").matcher(email).matches()
    }

    /**
     * Each component is expected to be 0 to 255, because values are not masked: 256 yields three
     * hex digits. Single digits get a leading zero and the output is lowercase, so (255, 8, 0)
     * gives ff, 08 and 00, returning #ff0800.
     */
    fun rgbToHex(i: Int, i2: Int, i3: Int): String {
        var hexString = Integer.toHexString(i)
        var hexString2 = Integer.toHexString(i2)
        var hexString3 = Integer.toHexString(i3)
        if (hexString.length == 1) {
            hexString = "0${hexString}"
        }
        if (hexString2.length == 1) {
            hexString2 = "0${hexString2}"
        }
        if (hexString3.length == 1) {
            hexString3 = "0${hexString3}"
        }
        AppLogger.logError("Carlos", "hr:${hexString},hg:${hexString2},hb:${hexString3}")
        return "#${hexString}${hexString2}${hexString3}"
    }

    /**
     * The stored app_language_country value is used, or the default locale string when none is
     * stored. The text is lowercased and counts as overseas when it lacks "cn". It is a substring
     * test, so zh_CN counts as domestic and en_US as overseas.
     */
    fun isOverseas(): Boolean {
        return !(MyApplication.getInstance().getSharedPreferences(
            "app_language",
            Context.MODE_PRIVATE
        )
            .getString("app_language_country", null)
            ?: Locale.getDefault().toString()).lowercase(Locale.getDefault())
            .contains("cn")
    }

    // Counts every character outside ASCII letters, digits and punctuation, plus every ASCII word.
    fun countWords(context: String): Int {
        // All whitespace is removed first. Then ASCII letters, digits and ASCII punctuation are
        // deleted, along with the listed full-width punctuation, and each remaining character,
        // such as a CJK one, counts once.
        val newContext = Pattern.compile("\\s*|\t|\r|\n").matcher(context).replaceAll("")
        val mCharNumber = Regex("[(a-zA-Z0-9`\\-=';.,/~!@#\$%^&*()_+|}{\":><?\\[\\]，。《》？；’‘：“”【】、）（……￥！·)]").replace(newContext, "").length
        // The original text is used again, with every character outside the ASCII set turned into
        // a space, and non-blank pieces are counted as words. Because '-' is in the set, hi-there
        // counts as one word. For example, "你好 hi there" gives 2 characters plus 2 words, for a
        // total of 4.
        val str = Regex("[^(a-zA-Z0-9`\\-=';.,/~!@#\$%^&*()_+|}{\":><?\\[\\])]").replace(context, " ")
        var mWordNumber = 0
        val split = Regex(" ").split(str, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (str2 in split) {
            if (str2.trim { it <= ' ' }.isNotEmpty()) {
                mWordNumber++
            }
        }
        return mCharNumber + mWordNumber
    }

    /**
     * Pen reconnect is re-enabled before anything is wiped. Queued server work is removed only on
     * logout and only for AccountManager.uid, so this must run while uid still holds the user who
     * is leaving. The user, note and book tables are always emptied, and NotePrefs is cleared
     * last.
     */
    fun clearAllCache(db: RoomAiWriterDatabase, isLogoutOut: Boolean) {
        PenManager.getInstance().setReconnectEnabled(true)
        if (isLogoutOut) {
            db.serverQueueDao().deleteByUserId(AccountManager.uid)
        }

        db.userDao().clearTable()
        db.noteDao().deleteAll()
        db.bookDao().deleteAll()
        NotePrefs.clearCache()
    }

    fun dp2px(f: Float): Float {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the system display metrics supply the
        // density. For example, 10dp at density 2.0 gives 20.0.
        return TypedValue.applyDimension(1, f, Resources.getSystem().getDisplayMetrics())
    }

    /**
     * Only "zh" gets a region: HK when isOverseas is true, CN otherwise. Every other language gets
     * an empty region, which Locale takes as no country.
     */
    fun getRegionForLanguage(language: String): String {
        var region = ""
        if (language == "zh") {
            if (isOverseas()) {
                region = "HK"
            } else {
                region = "CN"
            }
        }
        return region
    }

    fun applyLanguageContext(context: Context): Context {
        // The language comes from the lauType preference and defaults to the system language. For
        // example, zh with a stored country lacking cn becomes Locale("zh", "HK").
        val string = context.getSharedPreferences("app_language", 0).getString("lauType", Locale.getDefault().getLanguage())!!
        val resources = context.getResources()
        val configuration = resources.getConfiguration()
        // On N and later the caller must use the returned configured context. Below N the shared
        // Resources are updated in place and the same context comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(Locale(string, getRegionForLanguage(string)))
            return context.createConfigurationContext(configuration)
        } else {
            val displayMetrics = resources.getDisplayMetrics()
            configuration.locale = Locale(string, getRegionForLanguage(string))
            resources.updateConfiguration(configuration, displayMetrics)
            return context
        }
    }

    /**
     * Standard books shift the stored page id up by one, so pageId 0 on book 1 is labelled 1,
     * while on book 1000 it stays 0. pageId must be non-null.
     */
    fun getPagesLabel(note: NoteEntity): String {
        var num = note.pageId!!
        if (checkBookIsStandard(note.bookId)) {
            num += 1
        }
        return num.toString()
    }

    /**
     * The file is copied into the shared Documents directory through MediaStore with the Word
     * .docx MIME type. On API 29 and later the location is set by relative_path; earlier versions
     * use an absolute _data path under external storage. The method returns true whenever insert
     * returns a Uri, and false when insert returns null or any exception is thrown.
     */
    fun saveDocToDownloads(context: Context, file: File): Boolean {
        var z = false
        var fileInputStream: FileInputStream? = null
        var openOutputStream: OutputStream? = null
        return try {
            fileInputStream = FileInputStream(file)
            val contentValues = ContentValues()
            contentValues.put("_display_name", file.name)
            contentValues.put("mime_type",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
            if (Build.VERSION.SDK_INT >= 29) {
                contentValues.put("relative_path", Environment.DIRECTORY_DOCUMENTS)
            } else {
                contentValues.put("_data",
                    Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOCUMENTS + "/" + file.name)
            }
            val bufferedInputStream = BufferedInputStream(fileInputStream)
            val contentResolver = context.getContentResolver()
            val insert = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues)
            if (insert != null) {
                openOutputStream = contentResolver.openOutputStream(insert)
                if (openOutputStream != null) {
                    val bufferedOutputStream = BufferedOutputStream(openOutputStream)
                    val bArr = ByteArray(1024)
                    // The copy reads 1024-byte chunks until read returns -1, and each chunk is
                    // flushed as soon as it is written.
                    while (true) {
                        val read = bufferedInputStream.read(bArr)
                        if (read < 0) {
                            break
                        }
                        bufferedOutputStream.write(bArr, 0, read)
                        bufferedOutputStream.flush()
                    }
                    bufferedOutputStream.close()
                    bufferedInputStream.close()
                }
                z = true
            }
            z
        } catch (e2: Exception) {
            false
        } finally {
            // These closes run on every exit, including an exception mid-copy. runCatching keeps a
            // repeated or failing close from replacing the returned value.
            runCatching { openOutputStream?.close() }
            runCatching { fileInputStream?.close() }
        }
    }

    fun checkNotePageType(dotUnit: DotUnit): Int {
        // Each branch first checks one book's control strip by y band and requires a PEN_UP dot.
        // It then truncates x to Int and tests half-open ranges in order, and the first match
        // wins. Gaps between ranges give -1. For example, book 1000 at x 150 gives 2, while x 120
        // falls in the 116 to 142 gap and gives -1.
        if (dotUnit.bookId == 1000 && dotUnit.y >= 1158.0f && dotUnit.y <= 1196.0f && dotUnit.type == Dot.DotType.PEN_UP) {
            val i = dotUnit.x.toInt()
            if (i >= 58 && i < 116) {
                return 1
            }
            if (i >= 143 && i < 201) {
                return 2
            }
            if (i >= 226 && i < 284) {
                return 3
            }
            if (i >= 312 && i < 370) {
                return 4
            }
            if (i >= 399 && i < 457) {
                return 5
            }
            if (i >= 482 && i < 540) {
                return 6
            }
            if (i >= 567 && i < 625) {
                return 7
            }
            // The final range is written inverted: it gives 8 only when 652 <= i < 710, and -1
            // otherwise.
            return if (i < 652 || i >= 710) -1 else 8
        } else if (dotUnit.bookId == 1100 && dotUnit.y >= 44.0f && dotUnit.y <= 100.0f && dotUnit.type == Dot.DotType.PEN_UP) {
            val i2 = dotUnit.x.toInt()
            // In this book, neighbouring ranges overlap by one, so a shared edge such as 96 goes
            // to the earlier test and gives 3. The codes do not follow left-to-right order: they
            // run 3, 4, 5, 6, 7, 10, 8, 1, 2, 2, 0.
            if (i2 >= 15 && i2 < 97) {
                return 3
            }
            if (i2 >= 96 && i2 < 179) {
                return 4
            }
            if (i2 >= 178 && i2 < 246) {
                return 5
            }
            if (i2 >= 245 && i2 < 319) {
                return 6
            }
            if (i2 >= 318 && i2 < 401) {
                return 7
            }
            if (i2 >= 400 && i2 < 472) {
                return 10
            }
            if (i2 >= 471 && i2 < 543) {
                return 8
            }
            if (i2 >= 564 && i2 < 617) {
                return 1
            }
            if (i2 >= 616 && i2 < 667) {
                return 2
            }
            // This range and the one before it both return 2, so every x from 616 to 717 gives 2.
            if (i2 >= 666 && i2 < 718) {
                return 2
            }
            return if (i2 < 748 || i2 >= 845) -1 else 0
        } else if (dotUnit.bookId == 1300 && dotUnit.y >= 1088.0f && dotUnit.y <= 1149.0f && dotUnit.type == Dot.DotType.PEN_UP) {
            val i3 = dotUnit.x.toInt()
            if (i3 >= 79 && i3 < 144) {
                return 1
            }
            if (i3 >= 171 && i3 < 236) {
                return 2
            }
            if (i3 >= 267 && i3 < 331) {
                return 3
            }
            if (i3 >= 362 && i3 < 425) {
                return 4
            }
            if (i3 >= 453 && i3 < 516) {
                return 5
            }
            if (i3 >= 546 && i3 < 610) {
                return 6
            }
            if (i3 >= 639 && i3 < 703) {
                return 7
            }
            return if (i3 < 733 || i3 >= 797) -1 else 8
        } else if (dotUnit.bookId == 1303 && dotUnit.y >= 1148.0f && dotUnit.y <= 1187.0f && dotUnit.type == Dot.DotType.PEN_UP) {
            val i4 = dotUnit.x.toInt()
            if (i4 >= 65 && i4 < 110) {
                return 1
            }
            if (i4 >= 109 && i4 < 196) {
                return 2
            }
            if (i4 >= 199 && i4 < 256) {
                return 3
            }
            if (i4 >= 255 && i4 < 325) {
                return 4
            }
            if (i4 >= 324 && i4 < 381) {
                return 5
            }
            if (i4 >= 380 && i4 < 449) {
                return 6
            }
            if (i4 >= 449 && i4 < 510) {
                return 7
            }
            if (i4 >= 509 && i4 < 571) {
                return 10
            }
            return if (i4 < 570 || i4 >= 637) -1 else 8
        } else if (dotUnit.bookId == 1101 && dotUnit.y >= 1190.0f && dotUnit.y <= 1243.0f && dotUnit.type == Dot.DotType.PEN_UP) {
            val i5 = dotUnit.x.toInt()
            if (i5 >= 65 && i5 < 119) {
                return 3
            }
            if (i5 >= 119 && i5 < 199) {
                return 4
            }
            if (i5 >= 199 && i5 < 265) {
                return 5
            }
            if (i5 >= 265 && i5 < 344) {
                return 6
            }
            if (i5 >= 344 && i5 < 419) {
                return 7
            }
            if (i5 >= 419 && i5 < 489) {
                return 10
            }
            if (i5 >= 489 && i5 < 576) {
                return 8
            }
            if (i5 >= 576 && i5 < 633) {
                return 1
            }
            if (i5 >= 633 && i5 < 681) {
                return 2
            }
            if (i5 >= 681 && i5 < 734) {
                return 2
            }
            return if (i5 < 772 || i5 >= 845) -1 else 0
        } else if (dotUnit.bookId != 1102 || !(dotUnit.y >= 1170.0f) || !(dotUnit.y <= 1250.0f) || dotUnit.type != Dot.DotType.PEN_UP) {
            return -1
        } else {
            val i6 = dotUnit.x.toInt()
            // The first range starts at 0, so a negative truncated x misses every range and falls
            // through to -1.
            if (i6 >= 0 && i6 < 104) {
                return 3
            }
            if (i6 >= 104 && i6 < 184) {
                return 4
            }
            if (i6 >= 184 && i6 < 251) {
                return 5
            }
            if (i6 >= 251 && i6 < 329) {
                return 6
            }
            if (i6 >= 329 && i6 < 406) {
                return 7
            }
            if (i6 >= 406 && i6 < 473) {
                return 10
            }
            if (i6 >= 473 && i6 < 551) {
                return 8
            }
            if (i6 >= 551 && i6 < 621) {
                return 1
            }
            if (i6 >= 621 && i6 < 721) {
                return 2
            }
            return if (i6 < 721 || i6 >= 881) -1 else 0
        }
    }

    /**
     * The SMTP host is routed through ServerSetting.address, the port is the string "465", and
     * there is exactly one recipient. this.subject is required because the parameter shadows the
     * property inside apply.
     */
    private fun buildMailMessage(subject: String, toMail: String): MailMessage {
        return MailMessage().apply {
            host = ServerSetting.address("smtp.mxhichina.com")
            port = "465"
            from = "sender@mail.example"
            password = "YOUR_MAIL_PASSWORD"
            to = mutableListOf(toMail)
            this.subject = subject
        }
    }

    /**
     * Only the single file at picPath is attached, and it is not checked for existence here. The
     * outcome is reported through mailSendListener by MailSender.
     */
    fun sendMailWithPic(subject: String, toMail: String, picPath: String, mailSendListener: MailSender.MailSendListener) {
        val mailMessage = buildMailMessage(subject, toMail)
        mailMessage.attachments = mutableListOf(File(picPath))
        MailSender.getInstance().send(mailMessage, mailSendListener)
    }
}
