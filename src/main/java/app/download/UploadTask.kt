/*
 * Describes one file to upload to or delete from OSS, holding the path, name and note fields that
 * OssFileManager puts into the object key and callback variables.
 */
package app.download

import app.account.AccountManager
import com.zendeza.zytnote.constants.FileType

class UploadTask(
    var noteId: String, val fileType: FileType, val index: Int = 0
) {
    var remark: String = ""
    var bookId: Int = -1

    var localPath: String = ""

    var fileName: String = ""

    var timestamp: Long = 0

    var size: Long = 0

    var userId: String = AccountManager.uid

    var imagePosition: List<Float>? = null

    /**
     * Identity is noteId, fileType and index only, so tasks that differ in path or name are equal;
     * hashCode uses the same three fields, so noteId must not change while the task is in a hash
     * set or map.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UploadTask) return false
        return noteId == other.noteId &&
                fileType == other.fileType &&
                index == other.index
    }

    override fun hashCode(): Int {
        var result = noteId.hashCode()
        result = 31 * result + fileType.hashCode()
        result = 31 * result + index
        return result
    }


    override fun toString(): String {
        return "UploadTask(noteId=$noteId, fileType=$fileType, index=$index)"
    }
}
