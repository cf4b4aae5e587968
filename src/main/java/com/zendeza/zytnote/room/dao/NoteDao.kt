/*
 * Room DAO for the note table, with upserts, updates and deletes matched by primary key, and bulk
 * deletes by folder or by type. Most of the folder-scoped reads run the same filter and differ
 * only in sort order. Every call blocks until done except getNotesAsDataSource, which hands Paging
 * a factory that loads pages on demand.
 */
package com.zendeza.zytnote.room.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zendeza.zytnote.room.bean.NoteEntity

@Dao
interface NoteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(noteEntity: NoteEntity?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(noteEntity: List<NoteEntity?>?)

    @Update
    fun update(noteEntity: NoteEntity?)

    @Delete
    fun delete(noteEntity: NoteEntity?)

    /**
     * Returns how many of the given rows Room matched by primary key and removed, or 0 if none of
     * them existed.
     */
    @Delete
    fun delete(noteEntity: List<NoteEntity?>?): Int

    @Query("delete from note where folderId=:id")
    fun delete(id: String?)

    @Query("DELETE FROM note")
    fun deleteAll()

    /**
     * Keeps only rows whose type is 'sync' and removes every other type.
     */
    @Query("DELETE FROM note where type!='sync'")
    fun deleteByNoteType()

    @get:Query("select * from note order by createTime desc")
    val notes: List<NoteEntity?>?

    @Query("select * from note where folderId=:folderId order by createTime desc")
    fun getNotesByFolderId(folderId: String?): List<NoteEntity>

    @Query("select * from note where folderId=:folderId order by pageId asc")
    fun getNotesByFolderIdPageIdAsc(folderId: String?): List<NoteEntity>

    @Query("select * from note where type=:type ORDER BY createTime desc limit 6 ")
    fun getNoteType(type: String?): List<NoteEntity>

    /**
     * Returned as a list with the newest updateTime first and ties broken by the higher version,
     * so element 0 is the most recent match.
     */
    @Query("SELECT * FROM note where noteId=:id order by updateTime desc, version desc")
    fun getNote(id: String?): List<NoteEntity>

    /**
     * Returns null when no row matches both ids, and the first row when several do.
     */
    @Query("SELECT * FROM note where noteId=:id and userId=:userId")
    fun getNote(id: String?, userId: String?): NoteEntity?

    @Query("SELECT * FROM note where folderId=:folderId order by createTime ASC ")
    fun getNoteByFolderId(folderId: String?): List<NoteEntity>

    /**
     * Sorts by newest updateTime, then higher version, then oldest createTime.
     */
    @Query("SELECT * FROM note where folderId=:folderId order by updateTime desc,version desc,createTime asc")
    fun getNoteByFolderIdTime(folderId: String?): List<NoteEntity>

    @Query("SELECT * FROM note where folderId=:folderId order by pageId ASC ")
    fun getNoteByFolderIdNoSort(folderId: String?): List<NoteEntity>

    /**
     * A list of at most one row, the most recently created note, or empty when the table has no
     * rows.
     */
    @get:Query("SELECT * FROM note order by createTime DESC limit 1")
    val lastNote: List<NoteEntity?>?

    @Query("SELECT * FROM note order by createTime DESC")
    fun getNotesAsDataSource(): DataSource.Factory<Int?, NoteEntity?>
}
