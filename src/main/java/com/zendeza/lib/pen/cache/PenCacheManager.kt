/*
 * Keeps one shared registry of per-note caches under user-scoped keys and tracks which cache is
 * current, so that stroke, thumbnail and save calls are passed on to it. init must run before any
 * open or switch call, because it sets the user ID and the external-files folder that every key
 * and path is built from; getOrCreateCacheData throws while that folder is still empty. Each entry
 * is held by a weak reference, so a cache nothing else holds can be collected and is rebuilt on
 * the next open. moveCache copies a note's files on a background coroutine, then removes the
 * source and reports the result on the main thread.
 */
package com.zendeza.lib.pen.cache

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import app.pen.PenLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference

/**
 * 笔迹缓存管理类
 */
class PenCacheManager private constructor() {

    /**
     * 用户ID，用于组装缓存key
     */
    private var userId = ""

    companion object {
        private lateinit var contextRef: WeakReference<Context>

        private val INSTANCE = PenCacheManager()

        @JvmStatic
        fun getInstance(): PenCacheManager {
            return INSTANCE
        }
    }


    /**
     * Keyed by buildCacheKey(userId, key), not by the caller's raw key, so the same key under
     * another user ID is a separate entry.
     */
    private val cacheDataMap = LinkedHashMap<String, WeakReference<NoteCacheModel>>()

    private var cacheFolderPath = ""

    private var versionCode = 0

    /**
     * Set only by openCacheWithCallback and switchCache; stop and removeCache leave it pointing at
     * the old cache.
     */
    var currentCache: NoteCacheModel? = null
        private set

    /**
     * 是否进入编辑模式
     */
    var isEditing = false

    /**
     * Precondition: a cache must be open, because the non-null assertion throws
     * NullPointerException when currentCache is null.
     */
    fun getCurrentStrokes() = currentCache?.copyAllStrokes()!!

    /**
     *  写入bitmap 提供外部使用
     */
    fun writeBitmap(
        bitmap: Bitmap,
        writeToStorage: Boolean,
        reflow: Boolean,
        completeCallback: (() -> Unit)?
    ) {
        // When no cache is current, nothing is written and completeCallback is never called.
        currentCache?.saveThumbnail(bitmap, writeToStorage, reflow, completeCallback)
    }

    //获取版本号码
    private fun getVersionCode(context: Context): Int {
        var versionCode = 0
        // On NameNotFoundException the trace is printed and 0 is returned.
        try {
            val manager = context.applicationContext.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            versionCode = info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * 根据文件名和key组装 文件路径
     *
     * @param fileName 文件名
     * @param key  缓存key
     * @return cache的路径 包括文件名
     */

    fun getCacheFilePath(fileName: String, key: String) =
        File(getCacheFolder(key), fileName).path


    fun getCacheFolder(key: String): File {
        return NoteCacheModel.buildFolderFile(cacheFolderPath, NoteCacheModel.buildCacheKey(userId, key))
    }

    /**
     * 列出所有的页面png文件（不含缩略图和插图）
     */
    private fun listPageFiles(key: String): List<File>? {
        // listFiles returns null when the folder is missing or unreadable, so the method returns
        // null rather than an empty list.
        return NoteCacheModel.buildFolderFile(cacheFolderPath, NoteCacheModel.buildCacheKey(userId, key))
            .listFiles()?.filter { file ->
                file.name.run {
                    endsWith("png") && !contains("thumbnail") && !contains("insertPic")
                }
            }?.sortedWith(PageFileComparator())
    }

    /**
     * Orders files by the value parseStrokeId takes from each name, not by the full file name.
     */
    private class PageFileComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            val n1 = NoteCacheModel.parseStrokeId(o1.name)
            val n2 = NoteCacheModel.parseStrokeId(o2.name)
            return compareValues(n1, n2)
        }

    }

    /**
     * 主动关闭
     */
    fun stop() {
        // Releases the current cache but keeps it as currentCache.
        isEditing = false
        currentCache?.release()
    }

    fun save(callback: (() -> Unit)? = null) {
        currentCache?.flush(callback)
    }


    /**
     * 打开cache 并设为当前cache
     * 根据key 如果cache map 里有则直接返回  没有则新建 放进map
     */
    fun openCacheWithCallback(key: String, callback: ((NoteCacheModel) -> Unit)?): NoteCacheModel {
        // Unlike switchCache, this also turns on editing mode and calls notifyCreated on the
        // cache.
        isEditing = true
        val cacheData = getOrCreateCacheData(key, callback)
        currentCache = cacheData
        cacheData.notifyCreated()
        return cacheData
    }

    fun openCache(key: String): NoteCacheModel = openCacheWithCallback(key, null)

    /**
     * 获取文件列表
     */
    fun listPagePaths(key: String) = arrayListOf<String>().apply {
        listPageFiles(key)?.forEach {
            add(it.toString())
        }
    }

    /**
     * Builds the path whether or not the file exists; the "thumbnail" in the name is also what
     * keeps this file out of listPageFiles.
     */
    fun getThumbnailPath(key: String) = run {
        val cacheKey = NoteCacheModel.buildCacheKey(userId, key)
        val file = NoteCacheModel.buildFolderFile(cacheFolderPath, cacheKey)
        File(file, "$cacheKey-thumbnail.png").toString()
    }


    /**
     * 初始化 参数是context和用户ID
     */
    fun init(context: Context, uId: String) {
        userId = uId
        // The non-null assertion throws if getExternalFilesDir returns null.
        cacheFolderPath = context.getExternalFilesDir(null)!!.absolutePath
        contextRef = WeakReference(context)
        versionCode = getVersionCode(context)
    }

    /**
     * 把当前的currentCache切换为某个key的cache
     */
    fun switchCache(key: String, callback: ((NoteCacheModel) -> Unit)?): NoteCacheModel =
        getOrCreateCacheData(key, callback).also {
            currentCache = it
        }

    /**
     * The callback replaces any earlier one on that cache. On a hit it is also invoked at once, on
     * the calling thread; on a miss it is only stored.
     */
    fun getOrCreateCacheData(key: String, callback: ((NoteCacheModel) -> Unit)?): NoteCacheModel {
        if (cacheFolderPath.isEmpty())
            throw RuntimeException("cacheFolderPath is empty.Call PenCacheManager.init() first!")

        val cacheKey = NoteCacheModel.buildCacheKey(userId, key)
        val get = cacheDataMap[cacheKey]?.get()
        return if (get != null) {
            get.also {
                it.onLoaded = callback
                it.onLoaded?.invoke(it)
            }
        } else {
            NoteCacheModel(userId, key, cacheFolderPath).also {
                it.onLoaded = callback
                cacheDataMap[cacheKey] = WeakReference(it)
            }
        }
    }

    /**
     * 构建重命名后的文件名
     */
    fun buildRenamedFileName(fileName: String, srcKey: String, destKey: String) =
        fileName.replace(
            NoteCacheModel.buildCacheKey(userId, srcKey), NoteCacheModel.buildCacheKey(userId, destKey)
        )

    /**
     * 移动cache
     * 把old下面的内容移动到新的地方
     */
    fun moveCache(srcKey: String, destKey: String, callback: ((Boolean) -> Unit)?) {
        val cleanedOldKey = NoteCacheModel.buildCacheKey(userId, srcKey)
        val cleanedNewKey = NoteCacheModel.buildCacheKey(userId, destKey)
        val oldCacheFolder = NoteCacheModel.buildFolderFile(cacheFolderPath, cleanedOldKey)
        val newCacheFolder = NoteCacheModel.buildFolderFile(cacheFolderPath, cleanedNewKey)
        // A missing source folder is reported as false at once, on the calling thread.
        if (!oldCacheFolder.exists()) {
            callback?.invoke(false)
            return
        }
        if (!newCacheFolder.exists()) {
            // mkdir creates only the last path level; its result is only logged.
            PenLogger.error("mkdir-->${newCacheFolder.mkdir()}")
        }
        GlobalScope.launch(Dispatchers.Default) {
            // Copies only files whose names start with the source key, in path order, skips empty
            // ones, and renames each by swapping the key.
            oldCacheFolder.listFiles()?.filter {
                it.name.startsWith(cleanedOldKey)
            }?.sorted()?.forEach {
                if (it.length() == 0L) return@forEach
                val destFileName = it.name.replace(cleanedOldKey, cleanedNewKey)
                PenLogger.error("destFileName -> $destFileName")
                val newFile = File(newCacheFolder, destFileName)
                try {
                    // The first failed copy reports false and ends the job; files already copied
                    // stay in the destination, and the source is kept.
                    it.copyTo(newFile, overwrite = true)
                } catch (e: Exception) {
                    e.printStackTrace()
                    GlobalScope.launch(Dispatchers.Main) {
                        callback?.invoke(false)
                    }
                    return@launch
                }
            }
            // On success the source entry and folder are removed before the callback gets true.
            GlobalScope.launch(Dispatchers.Main) {
                removeCache(srcKey, true)
                callback?.invoke(true)
            }
        }
    }

    fun removeCache(key: String, deleteFiles: Boolean) {
        val cleanedKey = NoteCacheModel.buildCacheKey(userId, key)
        // Dropping the map entry does not clear currentCache.
        cacheDataMap.remove(cleanedKey)
        if (deleteFiles) {
            deleteRecursively(File(cacheFolderPath, cleanedKey))
        }
    }

    private fun deleteRecursively(file: File) {
        if (file.exists() && file.isDirectory) {
            // Empties each subfolder depth first before deleting the folder itself; failed deletes
            // are ignored.
            file.listFiles().forEach {
                when {
                    it.isFile -> it.delete()
                    it.isDirectory -> deleteRecursively(it)
                }
            }
            file.delete()
        }
    }

    fun pauseCurrent() {
        currentCache?.undoLastStroke()
    }

    fun resumeCurrent() {
        currentCache?.clearAllStrokes()
    }
}
