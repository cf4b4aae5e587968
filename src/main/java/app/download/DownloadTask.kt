/*
 * Describes one file to fetch as a url plus a local target path, with equality and hashing based
 * only on those two values so duplicate requests compare equal.
 */
package app.download

class DownloadTask(val url: String, val targetFilePath: String) {
    private var label: String = ""

    // Identity is defined by url and target path only
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DownloadTask) {
            return false
        }
        if (url != other.url) {
            return false
        }
        if (targetFilePath != other.targetFilePath) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return url.hashCode() * 31 + targetFilePath.hashCode()
    }

    override fun toString(): String {
        return "DownloadTask(url=$url, targetFilePath=$targetFilePath)"
    }
}
