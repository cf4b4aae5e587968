/*
 * Collects dots read offline from a pen and groups them into pages keyed by book and page. It
 * turns each page into a cache holding its strokes and a rendered bitmap, then can sync those
 * pages as notes. addDot files each dot in pageMap. saveAllPages sorts the pages by descending
 * pageId and saves them one after another; each flush callback removes the page from pageMap, puts
 * an OfflineDataBean at the front of offlineData and starts the next page. requestSave passes
 * offlineData to syncOfflineNotes, and saveResult follows the result. discardOfflineData drops the
 * caches instead.
 */
package app.notes.viewmodel

import android.app.Application
import android.graphics.Matrix
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.account.AccountManager
import app.account.AppLogger
import app.account.PageBitmapRenderer
import app.network.NoteRequests
import entity.PenColor
import app.util.DateUtils
import com.zendeza.zytnote.widget.DisplayUtils
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.BitmapCacheModel
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.cache.PenStrokeCache
import com.zendeza.lib.pen.constants.PaperSize
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.zytnote.model.OfflineDataBean
import com.zendeza.zytnote.model.PageBean
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import note.paging.EditNoteRepository
import note.paging.NetworkState
import java.util.concurrent.ConcurrentHashMap
import kotlin.collections.Map.Entry

/**
 * 离线数据
 */
class OfflineDataViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Pages already turned into caches; each is inserted at index 0, and syncOfflineNotes and
     * discardOfflineData read this list.
     */
    val offlineData = ArrayList<OfflineDataBean>()
    /**
     * Pages are removed as they are saved, so an empty map after a save means every pending page
     * was written.
     */
    private val pageMap = ConcurrentHashMap<String, PageBean>() // 一个页码一个PageBean
    private val noteRepository: EditNoteRepository =
        EditNoteRepository(db = RoomAiWriterDatabase.getInstance(application), editNoteApi = NoteRequests.getInstance())
    /**
     * Holds the page that the last dot went into, so consecutive dots on one page skip the map
     * lookup.
     */
    private var currentPage = PageBean(0, 0)
    private val paperSize = PaperSize.A5
    private val screenWidth: Int
    private val screenHeight: Int
    private val scaleMatrix: Matrix
    private var initialized = true
    private var currentIndex = 0
    /**
     * A snapshot of pageMap's entries taken by saveAllPages, walked through with currentIndex
     * while the save chain runs.
     */
    private val pendingPages = ArrayList<Entry<String, PageBean>>()

    private var saving = false
    val isSaving: Boolean
        get() = saving

    fun setSaving(value: Boolean) {
        saving = value
    }

    private val saveTrigger = MutableLiveData<HashMap<Int, String>>()
    private val savedResult: LiveData<LiveData<NetworkState>>
    private val saveState: LiveData<NetworkState>
    private val draftNote: NoteEntity // 未保存的笔记
    private var savedNote: NoteEntity?
    val saveResult: LiveData<NetworkState> // 保存结果
        get() = saveState

    /**
     * 初始化
     */
    init {
        draftNote = NoteEntity(NoteEditViewModel.generateId())
        screenWidth = application.resources.displayMetrics.widthPixels
        // The height is the screen width scaled by the paper's height-to-width ratio, plus 40dp;
        // for a paper of width w and height h on a 1080px screen it is round(h*1080/w) plus 40dp.
        screenHeight =
            Math.round(paperSize.height * application.resources.displayMetrics.widthPixels / paperSize.width + DisplayUtils.dpToPx(
                application,
                40f
            ))
        // Maps paper coordinates to view pixels from the origin; the extra 40dp makes the y scale
        // slightly larger than the x scale.
        scaleMatrix = Matrix().apply {
            setScale(
                screenWidth.toFloat() / paperSize.width,
                screenHeight.toFloat() / paperSize.height,
                0f,
                0f
            )
        }
        draftNote.createTime = DateUtils.currentMillis()
        draftNote.modifyTime = DateUtils.currentMillis()
        savedNote = this.noteRepository.getLastNote2()
        savedResult = Transformations.map(saveTrigger) { data: HashMap<Int, String>? ->
            saveOfflineData(
                data!!
            )
        }
        // saveState follows whichever LiveData the latest sync returned, so each requestSave
        // replaces the previous source.
        saveState = Transformations.switchMap(savedResult) { savedResults: LiveData<NetworkState>? ->
            unwrapResult(
                savedResults
            )
        }
    }

    private fun saveOfflineData(data: HashMap<Int, String>): LiveData<NetworkState>? {
        return noteRepository.syncOfflineNotes(offlineData, data)
    }

    private fun unwrapResult(data: LiveData<NetworkState>?): LiveData<NetworkState>? {
        return data
    }

    /**
     * 添加笔迹点，键为 offline_bookId_pageId
     */
    fun addDot(dot: DotUnit, offset: Int) {
        var bookId = dot.bookId
        // Example: a dot on book 5, page 3 with offset 10 is stored under "offline_5_13".
        val pageId = dot.pageId + offset // 偏移
        val keyPageId = "offline_" + bookId + "_" + pageId // 键
        // The page changes only when the book or the offset page differs; an existing PageBean is
        // reused, otherwise a new one is created.
        if (currentPage.bookId != dot.bookId || currentPage.pageId != pageId) {
            if (pageMap.containsKey(keyPageId)) {
                currentPage = pageMap[keyPageId] ?: PageBean(dot.bookId, pageId)
            } else {
                AppLogger.logError("_offline", "new page:" + dot.bookId + "_" + pageId)
                currentPage = PageBean(dot.bookId, pageId)
            }
        }
        AppLogger.logInfo("_offline", "add dot -> " + dot)
        currentPage.addDot(dot)
        // The page is written back on every dot so that a newly created page is registered too.
        pageMap[keyPageId] = currentPage
    }

    /**
     * 请求保存
     */
    fun requestSave(bookPages: HashMap<Int, String>) {
        // Each post runs saveOfflineData once through the map transformation; the map must not be
        // null.
        saveTrigger.value = bookPages
    }

    /**
     * Drops the pages read from the pen that were not made into notes: their caches and files.
     */
    fun discardOfflineData() {
        offlineData.forEach { PenCacheManager.getInstance().removeCache(it.key, true) }
        offlineData.clear()
    }

    /**
     * 保存所有页面
     */
    fun saveAllPages(listener: ((Boolean) -> Unit)?) {
        // With no pages the listener gets true at once; otherwise it gets false after the last
        // page is flushed.
        if (pageMap.keys.size == 0) {
            listener?.invoke(true)
            return
        }
        val entries =
            ArrayList(pageMap.entries)
        // Sorts by descending pageId, e.g. pages 1, 3, 2 save as 3, 2, 1; because each flush
        // inserts at index 0, they end up in offlineData as 1, 2, 3.
        entries.sortWith { o1: Entry<String, PageBean>, o2: Entry<String, PageBean> ->
            val pageId1 =
                o1.value.pageId
            val pageId2 =
                o2.value.pageId
            if (pageId1 < pageId2) {
                1
            } else if (o1.value.pageId > o2.value.pageId) {
                -1
            } else {
                0
            }
        }
        currentIndex = 0
        pendingPages.clear()
        pendingPages.addAll(entries)
        // Starts the chain; every following page is started from the previous page's flush
        // callback.
        savePage(pendingPages[currentIndex].key, pendingPages[currentIndex].value, listener)
    }

    /**
     * 保存单个页面
     */
    private fun savePage(key: String, pageBean: PageBean, listener: ((Boolean) -> Unit)?) {
        val cache2 = PenCacheManager.getInstance().openCache(key)
        // The stroke callback and pen colour are shared on PenStrokeCache, so they are set again
        // for each page to send strokes into this page's cache.
        PenStrokeCache.strokeCallback = { stroke: PenStroke ->
            cache2.addStroke(
                stroke
            )
        }
        // Throws if no pen attribute is stored for the current user.
        val penAttribute =
            noteRepository.database.penAttributeDao().getPenAttributeByUserId(
                AccountManager.getUid()
            )!!
        PenStrokeCache.penColor =
            PenColor(
                penAttribute.penColorIndex,
                penAttribute.penColorHex
            )

        // Marks the last dot as pen-up so the final stroke is closed; the list is never empty
        // because addDot creates a page only while adding a dot.
        pageBean.dotList[pageBean.dotList.size - 1].type = Dot.DotType.PEN_UP
        for (d in pageBean.dotList) {
            PenStrokeCache.handleDot(d)
        }
        val bitmap = PageBitmapRenderer.renderPage(
            pageBean, screenWidth, screenHeight, scaleMatrix, PenColor(
                penAttribute.penColorIndex,
                penAttribute.penColorHex
            )
        )
        cache2.bitmaps.add(BitmapCacheModel(0, pageBean.pageId, bitmap, pageBean.bookId))
        // The steps below run only after this page's cache has been flushed, which keeps the
        // saving of pages one at a time.
        cache2.flush {
            // 从map中去掉已经保存的数据
            pageMap.remove(key)
            offlineData.add(
                0, OfflineDataBean(
                    key, PenCacheManager.getInstance().getThumbnailPath(key), pageBean.bookId,
                    pageBean.pageId
                )
            )
            // 开始保存下一页
            if (currentIndex != pendingPages.size - 1) {
                // Advances until the last entry of pendingPages; the recursion runs inside this
                // page's flush callback.
                currentIndex++
                savePage(pendingPages[currentIndex].key, pendingPages[currentIndex].value, listener)
            }
            // 全部保存完毕后在主线程回调
            if (pageMap.isEmpty()) {
                // Reports completion on the main thread once every page has been removed from
                // pageMap.
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.invoke(false)
                }
            }
        }
    }

}
