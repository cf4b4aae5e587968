/*
 * Wraps the FileDownloader library to fetch a batch of files in parallel and report progress for
 * the whole batch through one callback. init sets up the library with 15-second timeouts and is
 * meant to run from Application.onCreate, ahead of any download. downloadFiles turns each task
 * with a non-empty url into a library task tagged with the original DownloadTask, then starts them
 * all under one listener. The listener sends completed, warn and error events to reportSuccess or
 * reportError. These update counts kept for that batch and pass the callback the task, the success
 * fraction and whether every task has finished.
 */
package app.download

import android.app.Application
import app.account.AppLogger
import com.zendeza.zytnote.oss.FileDownloadStatus
import h5.StackTraceUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection

object FileDownloadHelper {
    private fun log(msg: CharSequence) {
        AppLogger.logInfo("FileDownloadHelper", msg.toString())
    }

    fun init(application: Application) {
        // Installs a URL-connection creator with 15000 ms connect and read timeouts; commit
        // applies the settings to every download made afterwards.
        FileDownloader.setupOnApplicationOnCreate(application)
            .connectionCreator(
                FileDownloadUrlConnection.Creator(
                    FileDownloadUrlConnection.Configuration().connectTimeout(15000).readTimeout(15000)
                )
            )
            .commit()
    }

    fun downloadFiles(
        files: List<DownloadTask>,
        progressCallback: (DownloadTask, Float, Boolean) -> Unit
    ) {
        // A new counter for each call, so concurrent batches keep separate success and failure
        // totals while sharing one listener factory.
        val counts = BatchCounts()

        val downloadTasks: MutableList<BaseDownloadTask> = ArrayList<BaseDownloadTask>()
        for (task in files) {
            // Tasks with an empty url are skipped and left out of totalCount, so they never reach
            // the callback.
            if (task.url.isEmpty()) {
                continue
            }
            // The DownloadTask itself becomes the tag, which the listener casts back to tell the
            // callback which file finished.
            val downloadTask = FileDownloader.getImpl().create(task.url)
                .setTag(task)
                .setPath(task.targetFilePath)
            downloadTasks.add(downloadTask)
        }

        // Nothing to download: report completion right away
        if (downloadTasks.isEmpty()) {
            // With no tasks, no listener event would ever fire, so completion is reported here
            // with a placeholder task whose url and path are empty.
            progressCallback.invoke(DownloadTask("", ""), 1.0f, true)
        }

        // Forced re-download fetches files even if they already exist, progress callbacks are
        // capped at 100 per task, and downloadTogether runs the tasks in parallel rather than in
        // sequence.
        FileDownloadQueueSet(createListener(progressCallback, downloadTasks.size, counts))
            .setForceReDownload(true)
            .setCallbackProgressTimes(100)
            .downloadTogether(downloadTasks)
            .start()
    }

    private fun createListener(
        callback: (DownloadTask, Float, Boolean) -> Unit,
        totalCount: Int,
        counts: BatchCounts
    ): FileDownloadSampleListener {
        // Only completed, warn and error move the counters; connected, progress, paused and
        // pending just log, so a task that stays paused keeps the batch from reporting allDone.
        return object : FileDownloadSampleListener() {
            override fun connected(
                task: BaseDownloadTask?,
                etag: String?,
                isContinue: Boolean,
                soFarBytes: Int,
                totalBytes: Int
            ) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes)
                log(
                    String.format(
                        "[connected] tag[%s] %s %B %d/%d",
                        task!!.tag, etag, isContinue, soFarBytes, totalBytes
                    )
                )
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                log(
                    String.format(
                        "[progress] tag[%s] %d/%d",
                        task.tag, soFarBytes, totalBytes
                    )
                )
            }

            override fun error(task: BaseDownloadTask, cause: Throwable) {
                log(String.format("[error] tag[%s] %s %s", task.tag, cause, StackTraceUtils.formatStackTrace(cause.stackTrace, false)));
                log(String.format("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! %s", task.tag))
                onStatus(task.tag, FileDownloadStatus.DOWNLOAD_ERROR)
                // The cast holds because downloadFiles tags every task with a DownloadTask.
                reportError(task.tag as DownloadTask, callback, totalCount, counts)
            }

            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                log(
                    String.format(
                        "[paused] tag[%s] %d/%d",
                        task.tag, soFarBytes, totalBytes
                    )
                )
                log(String.format("############################## %s", task.tag))
            }

            override fun completed(task: BaseDownloadTask) {
                reportSuccess(task.tag as DownloadTask, callback, totalCount, counts)
            }

            // Another task with the same url and path is already downloading; its file is this one's.
            override fun warn(task: BaseDownloadTask) {
                reportSuccess(task.tag as DownloadTask, callback, totalCount, counts)
            }

            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                log(
                    String.format(
                        "[pending] tag[%s] %d/%d",
                        task.tag, soFarBytes, totalBytes
                    )
                )
            }
        }
    }

    /**
     * Both the annotation and the inner block lock the helper object itself, a reentrant lock, so
     * counter updates and callbacks arriving from different download threads run one at a time.
     * With 4 tasks, the third success reports 3/4 = 0.75.
     */
    @Synchronized
    private fun reportSuccess(
        task: DownloadTask,
        callback: (DownloadTask, Float, Boolean) -> Unit,
        totalCount: Int,
        counts: BatchCounts
    ) {
        synchronized(this) {
            counts.successCount++
            val allDone = isAllDone(totalCount, counts)
            callback.invoke(
                task,
                counts.successCount.toFloat() / totalCount,
                allDone
            )
        }
    }

    // Progress reflects successful downloads only; failures still count toward completion
    @Synchronized
    private fun reportError(
        task: DownloadTask,
        callback: (DownloadTask, Float, Boolean) -> Unit,
        totalCount: Int,
        counts: BatchCounts
    ) {
        // With 4 tasks, 2 successes followed by 2 failures keep progress at 0.5, and the last
        // failure reports allDone as true.
        synchronized(this) {
            counts.failureCount++
            val allDone = isAllDone(totalCount, counts)
            callback.invoke(
                task,
                counts.successCount.toFloat() / totalCount,
                allDone
            )
        }
    }

    @Synchronized
    private fun isAllDone(totalCount: Int, counts: BatchCounts): Boolean {
        // The test is exact equality, so allDone is true only once successes and failures together
        // reach totalCount.
        return counts.successCount + counts.failureCount == totalCount
    }

    private fun onStatus(tag: Any, status: FileDownloadStatus?, progress: Int = 0) {
        // no-op
    }
}
