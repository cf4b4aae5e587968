/*
 * Holds the handwriting recognition result for one note: the note id, the language, the recognized
 * text, a modification time, an upload flag and a language id.
 */
package com.zendeza.zytnote.room.bean;

import androidx.annotation.NonNull;

public class RecognizeEntity {

    @NonNull
    private String noteId;
    private String language;
    private String recognizeResult;
    /**
     * A boxed Long, so it reads as null until set, and unboxing it without a check throws
     * NullPointerException.
     */
    private Long modifyTime;
    /**
     * Tells whether this result still needs sending; the accessors are named isNeedUpload and
     * setNeedUpload around it.
     */
    private boolean isNeedUpload;
    /**
     * Rows that existed before the 26→27 migration carry '1' here; a newly created entity holds
     * null until it is set.
     */
    private String languageId;

    public String getLanguage() {
        return language;
    }

    public String getLanguageId() {
        return languageId;
    }

    public Long getModifyTime() {
        return modifyTime;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getRecognizeResult() {
        return recognizeResult;
    }

    public boolean isNeedUpload() {
        return isNeedUpload;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNeedUpload(boolean needUpload) {
        isNeedUpload = needUpload;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setRecognizeResult(String recognizeResult) {
        this.recognizeResult = recognizeResult;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out languageId, so the printed text does not show which language id the result
        // carries.
        return "RecognizeEntity{" +
                "noteId='" + noteId + '\'' +
                ", language='" + language + '\'' +
                ", recognizeResult='" + recognizeResult + '\'' +
                ", modifyTime=" + modifyTime +
                ", isNeedUpload=" + isNeedUpload +
                '}';
    }
}
