/*
 * Shows the handwriting-recognition language list, lets the user pick one downloaded language,
 * download others and, in edit mode, delete downloaded ones. Rows come from the Room table; when
 * the table is empty the list is fetched from the server and stored first. Every change writes the
 * entity back to the database and then either rebuilds languageList from a fresh query through
 * reloadList or redraws a single adapter row. A finished download is unzipped on a worker thread,
 * and its files are copied into the language conf and resource folders.
 */
package com.zendeza.zytnote.user.setting

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.AccountManager
import app.adapter.RecognizeLanguageAdapter
import app.adapter.RecognizeLanguageAdapter.OnLanguageClickListener
import app.network.ApiClient
import app.network.subscribe
import app.util.DialogFactory
import com.zendeza.lib.pen.cache.FileUtils
import app.util.ToastUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.RecognizeLanguageEntity
import download.DownloadListener2
import download.FileDownloadTask
import download.FileDownloader
import kotlinx.android.synthetic.main.activity_recognize_language.*
import java.io.File
import java.util.Locale

class RecognizeLanguageActivity : ToolbarActivity(), View.OnClickListener,
    OnLanguageClickListener {

    companion object {
        private val TAG = RecognizeLanguageActivity::class.java.simpleName
    }

    /**
     * Room database holding every language row; it is queried and updated directly from click and
     * download callbacks.
     */
    private val database by lazy { RoomAiWriterDatabase.getInstance(application) }
    /**
     * Backing list handed to the adapter; loadLanguages, fetchLanguageList and reloadList clear
     * and refill it, so positions passed to onItemClick index into it.
     */
    private val languageList = mutableListOf<RecognizeLanguageEntity>()
    private lateinit var adapter: RecognizeLanguageAdapter
    /**
     * Mirrors edit.isSelected; it decides whether clicking a downloaded row deletes or selects it,
     * and which query reloadList uses.
     */
    private var editMode = false
    /**
     * Counts tasks created but not yet succeeded; createDownloadTask raises it, and
     * onDownloadSuccess lowers it and clamps it at zero, so the completion callback knows when it
     * is the last one.
     */
    private var downloadingCount = 0 // 正在下载的个数
    /**
     * Language code that picks the sort query: "zh" and "ja" use defaultAll, and any other code
     * uses the ByEn variants.
     */
    private lateinit var localeLanguage: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // views already inflated.
        setContentView(R.layout.activity_recognize_language)
        super.onCreate(savedInstanceState)

        initView()
        // initView must run first, because loadLanguages reads localeLanguage and adapter, and
        // both are lateinit.
        loadLanguages()
    }

    private fun initView() {
        edit.setOnClickListener(this)
        edit.isSelected = false
        // Saved app language, falling back to the system locale's language code; the !! relies on
        // the non-null default passed to getString.
        localeLanguage =
            getSharedPreferences("app_language", MODE_PRIVATE).getString(
                "lauType",
                Locale.getDefault().language
            )!!
        adapter = RecognizeLanguageAdapter(this, localeLanguage)
        adapter.setOnLanguageClickListener(this)
        country_language_recycler_view.layoutManager = LinearLayoutManager(this)
        country_language_recycler_view.adapter = adapter
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.edit -> {
                // The label is chosen from the state before toggling: leaving edit mode shows
                // delete_note_dialog_right_button_text, and entering it shows menu_edit_complite.
                edit.text =
                    if (edit.isSelected) {
                        getString(R.string.delete_note_dialog_right_button_text)
                    } else {
                        getString(R.string.menu_edit_complite)
                    }
                edit.isSelected = !edit.isSelected
                editMode = edit.isSelected
                // Reloading switches the query and stamps isEditState on every row, so the adapter
                // redraws in the new mode.
                reloadList()
            }
        }
    }

    override fun onItemClick(recognizeLanguageInfo: RecognizeLanguageEntity?, position: Int) {
        // A null entity throws here rather than being ignored.
        recognizeLanguageInfo!!
        // Going by where each value is set in this class, status 0 rows are downloaded, 1 are
        // mid-download and 2 are not yet downloaded.
        when (recognizeLanguageInfo.status) {
            0 -> {
                if (editMode) { // 软件所在文件夹删除
                    DialogFactory.createDeleteDialog(
                        this,
                        R.string.delete_language,
                        R.string.delete_language_tips
                    ) { di: DialogInterface?, which: Int ->
                        onDeleteConfirmed(recognizeLanguageInfo, di, which)
                    }.show()
                } else {
                    // Clicking the row that is already selected (selectStatus 1) changes nothing.
                    if (recognizeLanguageInfo.selectStatus == 1) {
                        return
                    }
                    // 将当前选择改为非选择状态
                    val currentSelectedData = database.recognizeLanguageDao().currentSelectedData
                    // The previous selection is saved as selectStatus 2 before the new row is
                    // saved as 1, so the old and new choice are not both left at 1.
                    if (currentSelectedData != null) {
                        currentSelectedData.selectStatus = 2
                        database.recognizeLanguageDao()
                            .update(currentSelectedData)
                    }

                    // 更新选择的语言
                    recognizeLanguageInfo.selectStatus = 1
                    database.recognizeLanguageDao().update(recognizeLanguageInfo)
                    reloadList()
                }
            }
            // Resumes a row left at status 1, as loadLanguages does on start; the stored status
            // stays unchanged.
            1 -> { // 继续下载
                startDownload(recognizeLanguageInfo, position)
            }
            2 -> { // 标记为下载中并开始下载
                // Status 1 is saved before the task starts, so a download cut short by leaving the
                // screen is resumed by loadLanguages the next time the screen opens.
                recognizeLanguageInfo.status = 1
                database.recognizeLanguageDao().update(recognizeLanguageInfo)
                startDownload(recognizeLanguageInfo, position)
            }
        }
    }

    private fun onDeleteConfirmed(
        recognizeLanguageInfo: RecognizeLanguageEntity,
        di: DialogInterface?,
        which: Int
    ) {
        // Only button index 1 deletes; any other index just dismisses the dialog.
        when (which) {
            1 -> {
                // The row returns to status 2, selectStatus 0 and progress 0, and math drops back
                // to sort 0; the files are removed only after the database write, reload and
                // toast.
                recognizeLanguageInfo.status = 2
                recognizeLanguageInfo.selectStatus = 0
                recognizeLanguageInfo.downloadProcess = 0f
                updateSortForMath(recognizeLanguageInfo, 0)
                database.recognizeLanguageDao().update(recognizeLanguageInfo)
                reloadList()
                ToastUtils.updateAndShow(getString(R.string.delete_language_succeed_tips))
                FileUtils.deleteFile(
                    FileUtils.languageConfDir + File.separator + recognizeLanguageInfo.lanEn + ".conf"
                )
                FileUtils.deleteDirectory(
                    File(FileUtils.languageResDir + File.separator + recognizeLanguageInfo.lanEn)
                )
            }
        }

        di?.dismiss()
    }

    /**
     * 开始下载
     *
     * @param recognizeLanguageInfo 识别语言
     */
    private fun startDownload(
        recognizeLanguageInfo: RecognizeLanguageEntity,
        position: Int
    ) {
        // Temporary folder for this language, named from lanEn; it holds the downloaded zip and is
        // the unzip target, and it is created if absent.
        val file = File(FileUtils.getTempPath(recognizeLanguageInfo.lanEn))
        if (!file.exists()) {
            file.mkdirs()
        }
        // Called by the download listener with a percentage and whether no other counted task is
        // still running. Only an exact 100 marks the row downloaded (status 0, selectStatus 2,
        // math sort 1000) and starts unpacking; any other value just stores the progress and
        // redraws the row at position.
        val onProgress = { percent: Float, isFinished: Boolean ->
            if (percent == 100f) {
                recognizeLanguageInfo.status = 0
                recognizeLanguageInfo.selectStatus = 2
                recognizeLanguageInfo.downloadProcess = percent
                updateSortForMath(recognizeLanguageInfo, 1000)
                database.recognizeLanguageDao().update(recognizeLanguageInfo)
                // While other downloads are still running, only this row is redrawn; the last one
                // to finish reloads the whole sorted list.
                if (isFinished) { // 全部下载完成后刷新列表
                    reloadList()
                } else {
                    adapter.notifyItemChanged(position)
                }
                // Unzipping and copying run off the main thread, after the row has already been
                // saved as downloaded.
                Thread {
                    unzipAndCopy(recognizeLanguageInfo, file)
                }.start()
            } else {
                recognizeLanguageInfo.downloadProcess = percent
                database.recognizeLanguageDao().update(recognizeLanguageInfo)
                adapter.notifyItemChanged(position)
            }
        }
        createDownloadTask(
            recognizeLanguageInfo,
            FileUtils.getTempPath(recognizeLanguageInfo.lanEn) + File.separator + "zip",
            onProgress
        ).start()
    }

    /**
     * 创建下载任务
     *
     * @param recognizeLanguageInfo 识别语言
     * @param savePath              下载到已存路径
     * @param onProgress            进度回调
     * @return 下载任务
     */
    private fun createDownloadTask(
        recognizeLanguageInfo: RecognizeLanguageEntity,
        savePath: String,
        onProgress: (Float, Boolean) -> Unit
    ): FileDownloadTask {
        // The counter goes up when the task is created, not when it starts; startDownload calls
        // start() right after.
        downloadingCount++
        return FileDownloader.getInstance()
            .create(recognizeLanguageInfo.url)
            .setPath(savePath)
            .setMinIntervalUpdateSpeed(300)
            .setCallbackProgressTimes(400)
            .setListener(object : DownloadListener2() {
                override fun onDownloadSuccess(task: FileDownloadTask?) {
                    downloadingCount--
                    if (downloadingCount < 0) {
                        downloadingCount = 0
                    }
                    super.onDownloadSuccess(task)
                    // isFinished is true only once every counted task has succeeded; with two
                    // parallel downloads, the first gets false and the second gets true.
                    onProgress.invoke(100f, downloadingCount == 0)
                }

                override fun onDownloadProgress(task: FileDownloadTask, soFar: Int, total: Int) {
                    super.onDownloadProgress(task, soFar, total)
                    // Converts bytes so far into a percentage, so 512 of 2048 gives 25.0.
                    onProgress.invoke(soFar.toFloat() / total * 100, false)
                }
            })
    }

    /**
     * 压缩包解压并拷贝到对应文件夹
     *
     * @param recognizeLanguageInfo 识别语言
     * @param outputFolder          输出到指定文件夹
     */
    private fun unzipAndCopy(
        recognizeLanguageInfo: RecognizeLanguageEntity,
        outputFolder: File
    ) {
        // Unpacks tempPath/zip into the temp folder. The trailing block then copies the conf
        // folder into languageConfDir and the lanEn resources into languageResDir/lanEn, deleting
        // the temp folder last so the copies are made before cleanup.
        FileUtils.unzipFile(
            File(
                FileUtils.getTempPath(recognizeLanguageInfo.lanEn) + File.separator + "zip"
            ),
            outputFolder.absolutePath
        ) {
            FileUtils.copyFiles(
                FileUtils.buildPath(
                    recognizeLanguageInfo.lanEn,
                    FileUtils.CONF_DIR
                ), FileUtils.languageConfDir
            )
            FileUtils.copyFiles(
                FileUtils.buildPath(
                    recognizeLanguageInfo.lanEn,
                    FileUtils.RESOURCES_DIR + File.separator + recognizeLanguageInfo.lanEn
                ),
                FileUtils.languageResDir + File.separator + recognizeLanguageInfo.lanEn
            )
            FileUtils.deleteDirectory(File(FileUtils.getTempPath(recognizeLanguageInfo.lanEn)))
        }
    }

    /**
     * 创建请求参数
     *
     * @return 请求参数
     */
    private fun createRequestParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        // Account id and token sent with the language list request.
        params["uId"] = AccountManager.getUid()
        params["accessToken"] = AccountManager.getAccessToken()
        return params
    }

    /**
     * 调整数学的排序
     *
     * @param recognizeLanguageInfo 排序实体类
     * @param sortKey               期望的排序值
     */
    private fun updateSortForMath(recognizeLanguageInfo: RecognizeLanguageEntity, sortKey: Int) {
        // Only the entry whose lanEn is exactly "math" has its sort and sortEn overwritten; every
        // other language keeps its own values.
        if (recognizeLanguageInfo.lanEn == "math") {
            recognizeLanguageInfo.sort = sortKey
            recognizeLanguageInfo.sortEn = sortKey
        }
    }

    /**
     * 加载语言的列表，首先检查数据库存储，如果没有，则从网络获取
     */
    private fun loadLanguages() {
        // Uses the same locale switch as reloadList's normal mode; null lists and null rows are
        // dropped.
        val savedLanguages = when (localeLanguage) {
            "zh" -> database.recognizeLanguageDao().defaultAll
            "ja" -> database.recognizeLanguageDao().defaultAll
            else -> database.recognizeLanguageDao().defaultAllByEn
        }.orEmpty().filterNotNull()
        if (savedLanguages.size > 0) {
            languageList.clear()
            languageList.addAll(savedLanguages)
            adapter.setLanguages(languageList)
            // Any row still at status 1 from an earlier session restarts its download through
            // onItemClick, using its index in the freshly filled list as the adapter position.
            languageList.forEachIndexed { index, it ->
                if (it.status == 1) { // 继续未完成的下载
                    onItemClick(it, index)
                }
            }
        } else {
            // An empty table sends the request to the server instead.
            fetchLanguageList()
        }
    }

    private fun fetchLanguageList() {
        subscribe(ApiClient.getApiService().getLanguageList(createRequestParams())) { result ->
            if (result.isSuccess) {
                languageList.clear()
                languageList.addAll(result.result.languageList)
                // Server order sets the defaults: the first language is marked downloaded and
                // selected, every other one not downloaded, and math is given sort 0.
                languageList.forEachIndexed { index, it ->
                    if (index == 0) {
                        it.status = 0
                        it.selectStatus = 1
                    } else {
                        it.status = 2
                        it.selectStatus = 0
                    }
                    updateSortForMath(it, 0)
                }
                // Rows are inserted before reloadList, which reads them back sorted from the
                // database rather than keeping the server order.
                database.recognizeLanguageDao().insert(languageList)
                reloadList()
            }
        }
    }

    /**
     * 列表刷新
     */
    private fun reloadList() {
        // Edit mode queries only rows of download type 0, while normal mode lists every row.
        val sortedList = if (editMode) {
            when (localeLanguage) {
                "zh" -> database.recognizeLanguageDao().getLanguagesByDownType(0) // 中文排序
                "ja" -> database.recognizeLanguageDao().getLanguagesByDownType(0)
                else -> database.recognizeLanguageDao().getLanguagesByDownTypeAndEn(0) // 英文排序
            }.orEmpty().filterNotNull()
        } else {
            when (localeLanguage) {
                "zh" -> database.recognizeLanguageDao().defaultAll // 中文排序
                "ja" -> database.recognizeLanguageDao().defaultAll
                else -> database.recognizeLanguageDao().defaultAllByEn // 英文排序
            }.orEmpty().filterNotNull()
        }
        languageList.clear()
        languageList.addAll(sortedList)
        // isEditState is set on every row so the adapter can draw each one for the current mode.
        languageList.forEach {
            it.isEditState = editMode
        }
        adapter.setLanguages(languageList)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the activity as listener so the adapter no longer calls back into it after
        // destruction.
        adapter.setOnLanguageClickListener(null)
    }
}
