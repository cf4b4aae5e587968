/*
 * Room DAO for upload_task rows, found and removed either by id alone or by id together with an
 * integer mode, plus a bulk rewrite of noteId.
 */
package com.zendeza.zytnote.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.download.UploadTask

@Dao
interface UploadTaskDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(uploadTask: UploadTask?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(uploadTasks: List<UploadTask?>?)

    @Update
    fun update(uploadTask: UploadTask?)

    @Delete
    fun delete(uploadTask: UploadTask?)

    @Query("DELETE FROM upload_task")
    fun deleteAll()

    @Query("delete from upload_task where id = :id")
    fun deleteById(id: String?)

    @Query("SELECT * FROM upload_task where id=:id and mode =:mode")
    fun getCacheFilesByType(id: String?, mode: Int): List<UploadTask>

    @Query("SELECT * FROM upload_task where id=:id")
    fun getTasksById(id: String?): List<UploadTask>

    /**
     * Rewrites noteId on every row holding oldNoteId, and a null oldNoteId matches no rows because
     * SQL equality with NULL is never true.
     */
    @Query("update upload_task set noteId=:newNoteId where noteId=:oldNoteId")
    fun updateNoteId(oldNoteId: String?, newNoteId: String?)

    /**
     * Narrower than deleteById, since rows with the same id but another mode stay.
     */
    @Query("delete from upload_task where id=:id and mode=:mode")
    fun delete(id: String?, mode: Int)
}
