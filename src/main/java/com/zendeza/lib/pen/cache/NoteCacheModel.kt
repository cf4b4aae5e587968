/*
 * Keeps one note's cache in a folder named from uId and key. The folder holds stroke lines in a
 * text file, page bitmaps as PNGs, a thumbnail PNG and mp3 audio files. Construction creates the
 * folder, starts decoding the PNGs in the background and lists the audio files. Incoming strokes
 * wait in pendingStrokes and are appended to the stroke file in batches of 30, or on flush, undo
 * and release. After a non-empty write, and on release, every page bitmap is re-saved and one is
 * chosen as the preview. Progress reaches observers as PenCacheStatusModel events on
 * stateLiveData, and much of the work runs in GlobalScope coroutines that outlive the calling
 * method.
 */
package com.zendeza.lib.pen.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.Log

import androidx.lifecycle.MutableLiveData

import app.callback.ResultCallback

import com.zendeza.lib.pen.model.PenStroke

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import app.pen.PenLogger

import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CopyOnWriteArrayList

import utils.BitmapSaver
import util.Clock

class NoteCacheModel(uId: String, key: String, folderPath: String) {

    /**
     * For example, uId "u" and key "k" give the folder folderPath/u-k, the stroke file u-k.txt and
     * the thumbnail u-k-thumbnail.png.
     */
    private val cacheKey: String = buildCacheKey(uId, key)
    private val noteFolder = buildFolderFile(folderPath, cacheKey)
    val strokeFile = File(noteFolder, "$cacheKey.txt")
    val thumbnailFile: File = File(noteFolder, "$cacheKey-thumbnail.png")

    /**
     * addStroke drains this queue as soon as it holds 30 strokes. Because of that, the capacity of
     * 1000 (where add would throw) is not reached through addStroke.
     */
    private val pendingStrokes: ArrayBlockingQueue<PenStroke> = ArrayBlockingQueue(1000, false)
    /**
     * Holds each distinct stroke given to addStroke since construction or reset. Writes do not
     * empty it, and strokes read back from the file are not in it.
     */
    private val allStrokes = ArrayList<PenStroke>()

    /**
     * Called before the batch writes in addStroke and flush; release sets it to null.
     */
    var onBeforeSave: (() -> Unit)? = null

    /**
     * Copy-on-write because loadBitmaps adds to it from an IO coroutine while saveBitmaps and
     * reset iterate over it.
     */
    val bitmaps: MutableList<BitmapCacheModel> = CopyOnWriteArrayList()
    val stateLiveData = MutableLiveData<PenCacheStatusModel>()
    var onLoaded: ((NoteCacheModel) -> Unit)? = null

    private val audioFiles = ArrayList<ResultCallback>()

    /**
     * bitmaps fills in asynchronously after the constructor returns, while audioFiles is already
     * filled when it returns.
     */
    init {
        if (!noteFolder.exists()) {
            // mkdir creates only the last path level. Its result is only logged, so a missing
            // parent is not reported any other way.
            PenLogger.error("mkdir-->${noteFolder.mkdir()}")
        }
        loadBitmaps()
        loadAudioFiles()
    }

    // Returns the part of fileName before its preFixLen-th "-", or the whole name if there are fewer
    private fun keyPrefix(fileName: String, preFixLen: Int): String {
        var index = 0
        var curIndex = 0
        while (index++ < preFixLen) {
            // Each search starts one past the previous dash. For example, "u-k-0-1-6.png" with
            // preFixLen 3 finds dashes at 1, 3 and 5 and returns "u-k-0".
            curIndex = fileName.indexOf("-", curIndex + 1)
            if (curIndex == -1) {
                return fileName
            }
        }
        return fileName.substring(0, curIndex)
    }

    private fun clearBitmaps() {
        bitmaps.clear()
    }

    private fun loadBitmaps(options: BitmapFactory.Options? = null) {
        // The Deferred is never awaited, so callers learn of progress only through LOADED events
        // and onLoaded.
        GlobalScope.async(Dispatchers.IO) {
            noteFolder.listFiles().filter {
                it.name.endsWith("png")
            }.sortedWith(BitmapFileIndexComparator()).forEach {
                //判断文件名是否含有尾部key
                val nameTailKey = "${keyPrefix(it.name, 3)}-"
                /*过滤掉那些包含了"123-4-5"，但是名称结尾不是"-"号的那些图片*/
                var filterNum = 0
                // Counts every file in the folder, this one included, that starts with the first
                // three dash fields plus "-". The folder is listed again for each PNG, so once
                // duplicates are deleted the last remaining one counts 1 and is kept.
                noteFolder.listFiles().filter { cacheFile ->
                    cacheFile.name.startsWith(nameTailKey)
                }.forEach { _ ->
                    filterNum += 1
                }
                // Thumbnail names are never deleted here, even when they match.
                if (filterNum > 1) { //名称匹配超过一个，删除
                    if (!it.name.contains("thumbnail")) {
                        it.delete()
                        return@forEach
                    }
                }

                val ctrlVars = parseNameParts(it.name)
                // Thumbnail names parse to an empty array and are skipped. Names whose numbers
                // fail to parse come back as zeros and load as page 0.
                if (ctrlVars.isEmpty()) return@forEach
                val pageIndex = ctrlVars[0]
                val realIndex = ctrlVars[1]
                val bookId = ctrlVars[2]
                //MutableBitmap
                var usedOptions: BitmapFactory.Options
                // inMutable makes the decoded bitmaps mutable. A caller-supplied Options object is
                // changed in place.
                if (options != null) {
                    usedOptions = options
                    options.inMutable = true
                } else {
                    usedOptions = BitmapFactory.Options()
                    usedOptions.inMutable = true
                }
                val bitmap = BitmapFactory.decodeFile(it.absolutePath, usedOptions) // may throw OOM
                // decodeFile returns null when the file can't be decoded. That file is then
                // skipped, but LOADED is still posted below.
                bitmap?.let { decoded ->
                    bitmaps.add(BitmapCacheModel(pageIndex, realIndex, decoded, bookId, it))
                }
                PenLogger.error("curThread -> ${Thread.currentThread()}")
                stateLiveData.postValue(PenCacheStatusModel(PenCacheStatus.LOADED, this@NoteCacheModel))
            }

            // Runs on the main thread once every PNG has been handled.
            GlobalScope.launch(Dispatchers.Main) {
                onLoaded?.invoke(this@NoteCacheModel)
            }

        }
    }

    private fun addPreviewBitmap(
        bitmap: Bitmap,
        isRelease: Boolean,
        deleteRecentStroke: Boolean,
        onSaved: (() -> Unit)?
    ) {
        // When this preference is set, the bitmap and flags go to observers as ADD_PIC_TO_PREVIEW
        // and no thumbnail is written here.
        if (PreferenceStore.getBoolean("key_end_cache_from_edit")) {
            stateLiveData.postValue(
                PenCacheStatusModel(
                    PenCacheStatus.ADD_PIC_TO_PREVIEW,
                    this, bitmap, isRelease, deleteRecentStroke, onSaved
                )
            )
        } else {
            saveThumbnail(bitmap, isRelease, deleteRecentStroke, onSaved)
        }
    }

    /**
     * Posts CACHE_SAVED, then REMOVE_LAST when deleteRecentStroke is set, then FINISHED when
     * isRelease is set.
     */
    fun notifyCacheSaved(isRelease: Boolean, deleteRecentStroke: Boolean, onSaved: (() -> Unit)? = null) {
        stateLiveData.postValue(PenCacheStatusModel(PenCacheStatus.CACHE_SAVED, this))
        if (deleteRecentStroke) {
            stateLiveData.postValue(
                PenCacheStatusModel(PenCacheStatus.REMOVE_LAST, this)
            )
        }
        if (isRelease) {
            stateLiveData.postValue(
                PenCacheStatusModel(PenCacheStatus.FINISHED, this)
            )
        }
    }

    private fun hasContent(bitmap: Bitmap): Boolean {
        val w = bitmap.width
        val h = bitmap.height
        val pixel = IntArray(w * h)
        // Starts with top at h and bottom at 0, so the first non-zero row pulls top down and the
        // last one pushes bottom up.
        val rect = Rect(0, h, w, 0)
        bitmap.getPixels(pixel, 0, w, 0, 0, w, h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                if (pixel[y * w + x] != 0) {
                    if (rect.top > y) rect.top = y
                    if (rect.bottom < y) rect.bottom = y
                }
            }
        }
        // For a 10-row bitmap with all pixels 0 this gives 0 - 10 + 1 = -9, so false. Any non-zero
        // pixel leaves top <= bottom, which gives at least 1, so true.
        return (rect.bottom - rect.top + 1) > 0
    }

    /**
     * The list passed in is a fresh list from drainPendingStrokes, so clearing it does not touch
     * pendingStrokes.
     */
    private fun writeStrokesToFile(
        deleteList: MutableList<PenStroke>,
        isRelease: Boolean,
        deleteRecentStroke: Boolean,
        onSaved: (() -> Unit)?
    ) {
        // With nothing to write, a release still re-saves the bitmaps on the calling thread. An
        // undo only posts REMOVE_LAST, and onSaved then runs synchronously on the caller's thread.
        if (deleteList.isEmpty()) {
            if (isRelease) {
                saveBitmaps(isRelease, false, deleteRecentStroke, onSaved)
            } else if (deleteRecentStroke) {
                stateLiveData.postValue(
                    PenCacheStatusModel(PenCacheStatus.REMOVE_LAST, this)
                )
            }
            onSaved?.invoke()
            return
        }
        PenLogger.error("writeStrokeToFile ->${strokeFile}")
        // The file work and bitmap encoding run on the IO dispatcher, and onSaved is then posted
        // to the main thread.
        GlobalScope.async(Dispatchers.IO) {
            createStrokeFile()
            val sb = StringBuilder()
            for (stroke in deleteList) {
                // One stroke per line; readStrokesInBackground and readStrokesSync parse each line
                // back with PenStroke.fromJson.
                sb.append(stroke.toString() + "\n")
            }
            strokeFile.appendText(sb.toString())
            deleteList.clear()
            // Positional arguments: true lands in saveBitmaps' deleteRecentStroke, and this
            // method's deleteRecentStroke lands in createThumb.
            saveBitmaps(isRelease, true, deleteRecentStroke)
            GlobalScope.launch(Dispatchers.Main) { onSaved?.invoke() }
        }
    }

    private fun isStrokeFileMissing() = strokeFile.exists().not()

    /**
     * Copies the queue head to tail, oldest first, into a new list, then empties the queue.
     */
    private fun drainPendingStrokes(): MutableList<PenStroke> {
        val temp = mutableListOf<PenStroke>()
        for (s in pendingStrokes) {
            temp.add(s)
        }
        pendingStrokes.clear()
        return temp
    }

    fun readStrokes(callback: ((ArrayList<PenStroke>) -> Unit)?) {
        readStrokesInBackground(false, callback)
    }

    /**
     * A missing stroke file gives an empty list at once, on the caller's thread. Otherwise the
     * file is read on IO and the callback runs on the main thread.
     */
    fun readStrokesInBackground(isRelease: Boolean, callback: ((ArrayList<PenStroke>) -> Unit)?) {
        val list = ArrayList<PenStroke>()
        if (strokeFile.exists().not()) {
            callback?.invoke(list)
            return
        }
        val startTime = System.currentTimeMillis()
        GlobalScope.launch(Dispatchers.IO) {
            // Lines for which fromJson returns null are skipped.
            strokeFile.bufferedReader().readLines().forEach { line ->
                list.add(PenStroke.fromJson(line) ?: return@forEach)
            }
            Log.e("costTime", (System.currentTimeMillis() - startTime).toString())
            GlobalScope.launch(Dispatchers.Main) {
                callback?.invoke(list)
            }
        }
    }

    /**
     * Reads and parses the whole file on the calling thread.
     */
    fun readStrokesSync(): ArrayList<PenStroke> {
        val list = ArrayList<PenStroke>()
        if (strokeFile.exists().not()) {
            return list
        }
        strokeFile.bufferedReader().readLines().forEach { line ->
            list.add(PenStroke.fromJson(line) ?: return@forEach)
        }
        return list
    }

    /**
     * Undo removes the newest pending stroke if there is one; otherwise it removes the last line
     * already in the stroke file. The remaining pending strokes are then written with
     * deleteRecentStroke set, which leads to REMOVE_LAST.
     */
    fun undoLastStroke() {
        if (pendingStrokes.size == 0) {
            trimLastLine(strokeFile.absolutePath)
        } else {
            val callbackList = mutableListOf<PenStroke>()
            for (s in pendingStrokes) {
                callbackList.add(s)
            }
            // The queue cannot remove its tail, so it is rebuilt without the last entry. For
            // example, [a, b, c] becomes [a, b].
            callbackList.removeAt(callbackList.size - 1)
            pendingStrokes.clear()
            for (stroke in callbackList) {
                pendingStrokes.add(stroke)
            }
        }
        writeStrokesToFile(drainPendingStrokes(), false, true, null)
    }

    fun clearAllStrokes() {
        stateLiveData.postValue(PenCacheStatusModel(PenCacheStatus.CLEARALL, this))
    }

    fun trimLastLine(filepath: String) {
        // A freshly opened RandomAccessFile has filePointer 0, so start is 0 and pos begins at the
        // last byte.
        val randomFile = RandomAccessFile(filepath, "rw")
        val len = randomFile.length()
        val start = randomFile.filePointer
        var pos = len + start - 1
        if (pos < 0) {
            randomFile.close()
            return
        }
        val bytes = ByteArray(1)
        // Lines end in "\n" (writeStrokesToFile) or "\r\n" (appendLine): the last line's own break
        // is skipped, then the file is cut after the break before it.
        randomFile.seek(pos)
        randomFile.read(bytes, 0, 1)
        if (bytes[0] == '\n'.code.toByte()) pos--
        while (pos >= start) {
            randomFile.seek(pos)
            randomFile.read(bytes, 0, 1)
            if (bytes[0] == '\n'.code.toByte()) break
            pos--
        }
        // For example, "A\nB\n" (4 bytes) skips the newline at 3, stops at the newline at 1 and is
        // cut to "A\n". A one-line file is cut to empty.
        randomFile.setLength(pos + 1 - start)
        randomFile.close()
        appendLine(filepath, "")
    }

    /**
     * createThumb controls REMOVE_LAST: it is forwarded as deleteRecentStroke to addPreviewBitmap
     * and notifyCacheSaved.
     */
    fun saveBitmaps(
        isRelease: Boolean,
        deleteRecentStroke: Boolean,
        createThumb: Boolean = false,
        onSaved: (() -> Unit)? = null
    ) {
        val realBitmaps = ArrayList<BitmapCacheModel>()
        bitmaps.forEach {
            // Each page is written as cacheKey-pageIndex-realPageNumber-bookId.png, the format
            // parseNameParts reads back in loadBitmaps.
            val bitmapFile = createCacheFile(noteFolder, cacheKey, it.pageIndex, it.realPageNumber, it.bookId)
            PenLogger.error("saveBitmapCache->${bitmapFile}")
            if (bitmapFile.exists()) bitmapFile.delete()
            PenLogger.error("saveBitmapCache->${it.bitmap}")
            val out = FileOutputStream(bitmapFile)
            // PNG is lossless, so the quality argument 0 does not reduce quality.
            it.bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)
            out.close()
            it.bitmapFile = bitmapFile
            realBitmaps.add(it)
        }
        if (realBitmaps.size > 1) {
            realBitmaps.sortWith(CacheBitmapComparator())
        }
        var usedPreview = false
        // Picks the lowest-pageIndex bitmap that has any non-zero pixel; usedPreview stops later
        // matches.
        run preview@{
            realBitmaps.forEach {
                if (!usedPreview && hasContent(it.bitmap)) {
                    addPreviewBitmap(it.bitmap, isRelease, createThumb, onSaved)
                    usedPreview = true
                }
            }
        }
        // If no page has content, each bitmap with pageIndex 0 is offered as the preview instead.
        if (!usedPreview && bitmaps.isNotEmpty()) {
            bitmaps.forEach {
                if (it.pageIndex == 0) {
                    addPreviewBitmap(it.bitmap, isRelease, createThumb, onSaved)
                    usedPreview = true
                }
            }
        }
        // With no preview there is no thumbnail write, so the events and onSaved are issued here.
        if (!usedPreview) {
            if (deleteRecentStroke) {
                notifyCacheSaved(isRelease, createThumb, onSaved)
            } else {
                if (createThumb) {
                    stateLiveData.postValue(PenCacheStatusModel(PenCacheStatus.REMOVE_LAST, this))
                }
                //已经释放
                if (isRelease) {
                    stateLiveData.postValue(PenCacheStatusModel(PenCacheStatus.FINISHED, this))
                }
                onSaved?.invoke()
            }
        }
    }

    /**
     * setValue, unlike the postValue calls elsewhere, must be called on the main thread.
     */
    fun notifyCreated() {
        stateLiveData.setValue(PenCacheStatusModel(PenCacheStatus.CREATED, this))
    }

    /**
     * Writes string at the end of the file. A "\r\n" is added first unless the file already ends
     * in "\n"; an empty file is left as it is.
     */
    fun appendLine(filepath: String, string: String) {
        val randomFile = RandomAccessFile(filepath, "rw")
        val len = randomFile.length()
        val start = randomFile.filePointer
        val nextend = len + start - 1
        if (nextend < 0) {
            randomFile.close()
            return
        }
        //读看回车键
        val bytes = ByteArray(1)
        randomFile.seek(nextend)
        randomFile.read(bytes, 0, 1)
        // After the one-byte read the file pointer sits at the end, so writeBytes appends.
        if (bytes[0] == '\n'.code.toByte()) {
            randomFile.writeBytes(string)
        } else {
            randomFile.writeBytes("\r\n$string")
        }
        randomFile.close()
    }

    /**
     * The first stroke of a note with no stroke file and nothing pending is reported as
     * FIRST_STROKE; every later one is reported as NEW_STROKE.
     */
    fun addStroke(stroke: PenStroke) {
        PenLogger.info("NoteCacheModel ->${stroke}")
        stateLiveData.postValue(
            if (isStrokeFileMissing() && pendingStrokes.size == 0)
                PenCacheStatusModel(PenCacheStatus.FIRST_STROKE, this)
            else
                PenCacheStatusModel(PenCacheStatus.NEW_STROKE, this)
        )
        pendingStrokes.add(stroke)
        // For example, the 30th queued stroke triggers onBeforeSave and an asynchronous append of
        // all 30.
        if (pendingStrokes.size >= 30) {
            onBeforeSave?.invoke()
            writeStrokesToFile(drainPendingStrokes(), false, false, null)
        }
        // contains uses PenStroke equality, so a stroke equal to one already held is added only
        // once.
        if (!allStrokes.contains(stroke)) {
            allStrokes.add(stroke)
        }
    }

    /**
     * Deletes the note's stroke, thumbnail and page files and clears the in-memory state. The
     * audio files are left as they are.
     */
    fun reset() {
        strokeFile.delete()
        thumbnailFile.delete()
        pendingStrokes.clear()
        allStrokes.clear()

        bitmaps.forEach { it.bitmapFile?.delete() }
        bitmaps.clear()

        clearBitmaps()
        // The stroke file is recreated empty, so the next addStroke reports NEW_STROKE rather than
        // FIRST_STROKE.
        createStrokeFile()
    }

    /**
     * onSaved runs on the main thread after the append, or immediately on the caller's thread when
     * nothing is pending.
     */
    fun flush(onSaved: (() -> Unit)?) {
        onBeforeSave?.invoke()
        writeStrokesToFile(drainPendingStrokes(), false, false, onSaved)
    }

    /**
     * The callbacks are cleared first so that later load or save completions do not invoke them.
     * isRelease makes the write end with a FINISHED event.
     */
    fun release() {
        onLoaded = null
        onBeforeSave = null
        writeStrokesToFile(drainPendingStrokes(), isRelease = true, deleteRecentStroke = false, null)
    }

    fun saveThumbnail(
        bitmap: Bitmap,
        isRelease: Boolean,
        deleteRecentStroke: Boolean,
        onSaved: (() -> Unit)?
    ) {
        BitmapSaver.save(bitmap, thumbnailFile)
        notifyCacheSaved(isRelease, deleteRecentStroke, onSaved)
    }

    /**
     * The folder is scanned only while the list is empty; later calls return the same mutable
     * list. mp3 files are taken in path order.
     */
    fun loadAudioFiles(): ArrayList<ResultCallback> {
        if (audioFiles.isEmpty()) {
            noteFolder.listFiles()?.filter {
                it.name.endsWith("mp3")
            }?.sorted()?.forEach {
                // For example, "u-k-12345.mp3" splits into [u, k, 12345.mp3], giving timestamp
                // 12345. A failed parse leaves 0.
                val time = it.name.split("-")
                var timestamp = 0L
                if (time.size >= 3) {
                    try {
                        timestamp = time[2].split(".")[0].toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                audioFiles.add(
                    ResultCallback(
                        timestamp,
                        it
                    )
                )
            }
        }
        return audioFiles
    }

    fun copyAllStrokes(): List<PenStroke> {
        val list = ArrayList<PenStroke>()
        allStrokes.forEach {
            val s = PenStroke()
            s.id = it.id
            s.action = it.action
            s.color = it.color
            s.time = it.time
            s.page = it.page
            s.bookId = it.bookId
            s.lineWidth = it.lineWidth
            s.list = it.list
            s.penType = it.penType
            list.add(s)
        }
        return list
    }

    /**
     * Only builds the File and records it in audioFiles; nothing is created on disk here. The name
     * follows the cacheKey-time pattern that loadAudioFiles parses.
     */
    fun createAudioFile(): File {
        val time = Clock.now()
        val key = buildFileKey(time)
        val file = File(noteFolder, "$key.mp3")
        audioFiles.add(ResultCallback(time, file))
        return file
    }

    private fun buildFileKey(time: Long): String {
        return "${cacheKey}-$time"
    }

    private fun createStrokeFile() {
        if (!strokeFile.exists()) {
            PenLogger.info("new file ->${strokeFile}")
            if (!strokeFile.createNewFile()) {
                PenLogger.error("create new file failed." + strokeFile)
            }
        }
    }

    companion object {
        fun buildCacheKey(uId: String, key: String) = "$uId-$key"

        private fun createCacheFile(
            folder: File,
            cacheKey: String,
            pageIndex: Int,
            realPageNumber: Int,
            bookId: Int
        ): File {
            return File(folder, "$cacheKey-$pageIndex-$realPageNumber-$bookId.png")
        }

        fun buildFolderFile(folderPath: String, baseKey: String): File {
            return File(folderPath, baseKey)
        }

        /**
         * Returns the first parsed field, pageIndex, or 0 when parseNameParts yields fewer than
         * two values, as for thumbnails.
         */
        fun parseStrokeId(name: String): Int {
            val strings = parseNameParts(name)
            return if (strings.size >= 2) {
                strings[0]
            } else 0
        }

        /**
         * For example, "u-k-0-1-6.png" gives [0, 1, 6]. A name with four dash parts gets bookId 6,
         * and a NumberFormatException gives [0, 0, 0].
         */
        fun parseNameParts(name: String): Array<Int> {
            if (name.contains("thumbnail")) {
                return emptyArray()
            }
            val ctrlVars = arrayOf(0, 0, 0)
            val split = name.split(".")[0].split("-")
            if (split.size < 3) return emptyArray()
            var pageIndex: Int
            var realIndex: Int
            var bookId: Int
            try {
                pageIndex = split[2].toInt()
                realIndex = split[3].toInt()
                bookId = if (split.size == 5) split[4].toInt() else 6
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return ctrlVars
            }
            ctrlVars[0] = pageIndex
            ctrlVars[1] = realIndex
            ctrlVars[2] = bookId
            return ctrlVars
        }
    }
}
