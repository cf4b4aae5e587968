/*
 * Appends one DownloadTask per received string to targetList, each paired with targetFile's path.
 */
package app.account

import app.download.DownloadTask
import java.io.File

internal class FilePathCollector(
    private val targetList: ArrayList<DownloadTask>,
    private val targetFile: File
) : (String?) -> Unit {

    override fun invoke(p1: String?) {
        // A null string throws NullPointerException through !!, and nothing is added.
        targetList.add(DownloadTask( p1!!, targetFile.path))
    }

}
