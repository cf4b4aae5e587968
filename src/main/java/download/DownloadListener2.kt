package download

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener

/**
 * Progress and success of one FileDownloadTask, called on the main thread. A failed or paused
 * download calls neither.
 */
open class DownloadListener2 : FileDownloadSampleListener() {
    internal var task: FileDownloadTask? = null

    open fun onDownloadSuccess(task: FileDownloadTask?) {
    }

    open fun onDownloadProgress(task: FileDownloadTask, soFar: Int, total: Int) {
    }

    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        onDownloadProgress(this.task!!, soFarBytes, totalBytes)
    }

    override fun completed(task: BaseDownloadTask?) {
        onDownloadSuccess(this.task)
    }
}
