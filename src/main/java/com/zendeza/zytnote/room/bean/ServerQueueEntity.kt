/*
 * Records one queued operation for the server. It holds the kind of operation, the note, book,
 * page or folder it touches, the edits it carries, and failure counts. Identity rests on serverId
 * alone, which defaults to 0, so all entries left with that default are equal to one another.
 */
package com.zendeza.zytnote.room.bean

import java.io.Serializable

data class ServerQueueEntity(
    var serverId: Long = 0
) : Serializable {
    var operateId: String = ""
    var operateType: Int = 0
    var noteType: Int = 0
    var operateDetail: Int = 0
    var editName: String = ""
    var labelList: List<LabelEntity>? = null
    var noteBgId: String = ""
    var imagePosition: String = ""
    var userID: String = ""
    var modifyTime: String = ""
    var failureTag: Int = 0
    var failuresCount: Int = 0
    var bookId: Int = 0
    var pageId: Int? = null
    var recordId: String = ""
    var noteList: List<String>? = null
    var folderId: String? = null
    var bookIdList: List<Int>? = null
    var noteEditList: List<NoteEntity>? = null
    var status: Int = 0
    var folderType: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true;
        }
        if (other !is ServerQueueEntity) {
            return false;
        }
        if (serverId != other.serverId) {
            return false;
        }
        return true;
    }

    override fun hashCode(): Int {
        // Long.hashCode folds the high and low 32 bits together with xor, so serverId 5 hashes to
        // 5 and the default 0 hashes to 0.
        var result = serverId.hashCode()
        return result
    }

    /**
     * Prints every field, unlike equals, which looks at serverId only.
     */
    override fun toString(): String {
        return "ServerQueueEntity(serverId=$serverId, operateId='$operateId', operateType=$operateType, noteType=$noteType, operateDetail=$operateDetail, editName='$editName', labelList=$labelList, noteBgId='$noteBgId', imagePosition='$imagePosition', userID='$userID', modifyTime='$modifyTime', failureTag=$failureTag, failuresCount=$failuresCount, bookId=$bookId, pageId=$pageId, recordId='$recordId', noteList=$noteList, folderId=$folderId, bookIdList=$bookIdList, noteEditList=$noteEditList, status=$status, folderType=$folderType)"
    }

}
