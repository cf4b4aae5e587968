package download

/**
 * Starts file downloads through com.liulishuo.filedownloader, which the app sets up at start
 * (FileDownloadHelper).
 */
class FileDownloader private constructor() {

    fun create(url: String?): FileDownloadTask =
        FileDownloadTask(com.liulishuo.filedownloader.FileDownloader.getImpl().create(url))

    companion object {
        private val instance = FileDownloader()

        @JvmStatic
        fun getInstance(): FileDownloader = instance
    }
}
