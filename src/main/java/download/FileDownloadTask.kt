package download

import com.liulishuo.filedownloader.BaseDownloadTask

/**
 * One download, set up with chained calls and begun by start.
 */
class FileDownloadTask internal constructor(private val task: BaseDownloadTask) {

    fun setPath(path: String): FileDownloadTask = apply { task.setPath(path) }

    fun setMinIntervalUpdateSpeed(minIntervalMs: Int): FileDownloadTask =
        apply { task.setMinIntervalUpdateSpeed(minIntervalMs) }

    fun setCallbackProgressTimes(times: Int): FileDownloadTask =
        apply { task.setCallbackProgressTimes(times) }

    fun setListener(listener: DownloadListener2): FileDownloadTask = apply {
        listener.task = this
        task.setListener(listener)
    }

    /** Returns the downloader's id of the task. */
    fun start(): Int = task.start()
}
