/*
 * Turns each download progress event into a numeric status for the callback: 1 on every event,
 * then 0 or 2 once the download finishes.
 */
package app.account

import app.download.DownloadTask

internal class DownloadProgressListener(
    private val callback: (Int) -> Unit
) : (DownloadTask, Float, Boolean) -> Unit {

    override fun invoke(resultData: DownloadTask, progress: Float, isFinished: Boolean) {
        AppLogger.logError("download", "$progress.........$resultData")
        // Status 1 is sent for every event, including the final one. A finished download therefore
        // produces two calls, for example 1 then 0.
        callback.invoke(1)
        if (isFinished) {
            // Success needs progress to be exactly 1f. A finish at 0.99f reports 2.
            val isSuccess = progress == 1f
            if (isSuccess) {
                callback.invoke(0)
                AppLogger.logInfo("download", "download complete.")
            } else {
                callback.invoke(2)
                AppLogger.logError("download", "download failed.")
            }
        }
    }

}
