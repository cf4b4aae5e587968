/*
 * Holds one notebook folder's data as a serializable object: its id, name, note count, timestamps,
 * type, book id, folder type and lock status. Besides plain accessors, it derives a default
 * display name and a page-count label from bookId, and reports whether the notebook is locked.
 */
package com.zendeza.zytnote.room.bean;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import java.io.Serializable;

/**
 * status  是否锁定（1：锁定，0：不锁定）
 */
public class NoteBookEntity implements Serializable {

    @NonNull
    private String folderId;
    private String folderName;
    private int noteTotalCount;
    private String createTime;
    private String modifyTime;
    private int type;
    /**
     * Starts at -1, the same value the 25→26 migration gives existing rows; -1 falls to the plain
     * "Note" default name.
     */
    private int bookId = -1;

    private int folderType = 0;

    /**
     * 0 means unlocked and 1 means locked; isLocked checks only for 1, so any other value also
     * counts as unlocked.
     */
    private int status = 0;

    public NoteBookEntity(){

    }

    /**
     * Sets only type and folderId; every other field keeps its initializer or Java default, so
     * bookId stays -1 and status stays 0.
     */
    public NoteBookEntity(int type,String folderId){
        this.type = type;
        this.folderId = folderId;
    }

    public int getBookId() {
        return bookId;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Picks a name from bookId: 8 gives "Note 160", 13 gives "Note 128", and any other value,
     * including -1, gives "Note".
     */
    public String getDefaultName() {
        switch (bookId) {
            case 8:
                return "Note 160";
            case 13:
                return "Note 128";
            default:
                return "Note";
        }
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getFolderType() {
        return folderType;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    /**
     * Asks AppUtils for the section total of this bookId. A result of 0 becomes an empty string
     * rather than "0"; any other result becomes its decimal text, so 96 gives "96".
     */
    public String getNoteBookPage() {
        int totalTimes = AppUtils.INSTANCE.getServerSections(bookId);
        if (totalTimes == 0) {
            return "";
        }
        return String.valueOf(totalTimes);
    }

    public int getNoteTotalCount() {
        return noteTotalCount;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public boolean isLocked() {
        return status == 1;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNoteTotalCount(int noteTotalCount) {
        this.noteTotalCount = noteTotalCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out type, bookId, folderType and status, so two entities that print alike can
        // still differ in those fields.
        return "NoteBookEntity{" +
                "folderId='" + folderId + '\'' +
                ", folderName='" + folderName + '\'' +
                ", noteTotalCount=" + noteTotalCount +
                ", createTime='" + createTime + '\'' +
                ", modifyTime='" + modifyTime + '\'' +
                '}';
    }
}
