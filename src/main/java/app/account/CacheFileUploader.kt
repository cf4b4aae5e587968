/*
 * Works as a callback that takes a NoteCacheModel and turns its two cached files into two
 * UploadTask rows: one for the stroke file and one for the thumbnail file. Both rows are written
 * through the database's upload task DAO, and each is tagged with this noteId and the construction
 * timestamp. The optional callback runs once both inserts have been made.
 */
package app.account

import app.download.UploadTask
import com.zendeza.lib.pen.cache.NoteCacheModel
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.room.RoomAiWriterDatabase

internal class CacheFileUploader(
    private val noteId: String,
    private val database: RoomAiWriterDatabase,
    private val callback: (() -> Unit)?,
    private val timestamp: Long
) : (NoteCacheModel) -> Unit {

    override fun invoke(p1: NoteCacheModel) {
        // 保存笔记点阵文件上传任务
        val dotFile = p1.strokeFile
        // The dot-file task is built and inserted first, then the preview task. Both share the
        // same timestamp value.
        val dotUploadTask = UploadTask(noteId, FileType.DOT_FILE)
        dotUploadTask.fileName = dotFile.name
        dotUploadTask.localPath = dotFile.path
        dotUploadTask.timestamp = timestamp
        database.uploadTaskDao().insert(dotUploadTask)

        // 保存笔记预览文件上传任务
        val previewFile = p1.thumbnailFile
        val previewUploadTask = UploadTask(noteId, FileType.IMG_FILE)
        previewUploadTask.fileName = previewFile.name
        previewUploadTask.localPath = previewFile.path
        previewUploadTask.timestamp = timestamp
        database.uploadTaskDao().insert(previewUploadTask)

        // This call is skipped when callback is null. When it is set, it runs only after both
        // insert calls have returned.
        callback?.invoke()
    }

}
