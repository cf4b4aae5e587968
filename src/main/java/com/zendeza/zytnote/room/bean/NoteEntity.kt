/*
 * Describes one note, keyed by noteId, with its name, times, attached files, labels, folder,
 * background and sync data. Only noteId sits in the constructor, so the generated copy and
 * component functions carry noteId alone. Equals, hashCode and toString are written by hand.
 */
package com.zendeza.zytnote.room.bean

import com.zendeza.zytnote.model.CloudSyncBean
import com.zendeza.zytnote.model.FileBean
import com.zendeza.zytnote.model.ImagesBean
import com.zendeza.zytnote.model.InsertPicture
import com.zendeza.zytnote.model.Notebg

import app.util.DateUtils

import java.io.Serializable

data class NoteEntity(
    var noteId: String
) : Serializable {
    var noteName: String? = null
    var type: String? = null
    /**
     * Both timestamps read the clock when the object is built, so a fresh note starts with
     * creation and modification times set together.
     */
    var createTime: Long = DateUtils.currentMillis()//创建时间
    var modifyTime: Long = DateUtils.currentMillis()//修改时间
    var dotFiles: FileBean? = null
    var label: List<LabelEntity>? = null
    var recordFiles: List<FileBean>? = null
    var imageFiles: ImagesBean? = null
    var newimageFiles: ImagesBean? = null
    var folderId: String? = null
    var pageId: Int? = null
    var noteBg: Notebg? = null
    var bookId: Int = -1
    var isSelect: Boolean = false
    var selectIndex: Int = 0//排序下标
    var operate: Int = 0
    var folderName: String? = null //笔记夹
    var syncData: CloudSyncBean? = null
    var cloudState: Int = 2
    var insertPicture: InsertPicture? = null

    /**
     * Compares by noteId only, so an edited copy of a note still equals the stored one, and
     * collection lookups match on id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoteEntity) return false
        if (noteId != other.noteId) return false
        return true
    }

    override fun hashCode(): Int {
        return noteId.hashCode()
    }

    /**
     * Lists every body field by hand, since a generated toString would show noteId alone.
     */
    override fun toString(): String {
        return "NoteEntity(noteId='$noteId', noteName=$noteName, type=$type, createTime=$createTime, modifyTime=$modifyTime, dotFiles=$dotFiles, label=$label, recordFiles=$recordFiles, imageFiles=$imageFiles, newimageFiles=$newimageFiles, folderId=$folderId, pageId=$pageId, noteBg=$noteBg, bookId=$bookId, isSelect=$isSelect, selectIndex=$selectIndex, operate=$operate, folderName=$folderName, syncData=$syncData, cloudState=$cloudState, insertPicture=$insertPicture)"
    }


}
