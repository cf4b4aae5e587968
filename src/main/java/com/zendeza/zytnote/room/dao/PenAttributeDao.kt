/*
 * Room DAO for per-user pen settings in pen_attribute, with upserts that overwrite on a key clash,
 * updates and deletes matched by key, and reads of all rows or of one user's row.
 */
package com.zendeza.zytnote.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zendeza.zytnote.room.bean.PenAttributeEntity

@Dao
interface PenAttributeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(penAttribute: PenAttributeEntity?)

    /**
     * Batch upsert in which each entry whose key already exists replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(penAttributes: List<PenAttributeEntity?>?)

    @Update
    fun update(penAttribute: PenAttributeEntity?)

    @Delete
    fun delete(penAttribute: PenAttributeEntity?)

    @Query("SELECT * FROM pen_attribute")
    fun getAll(): List<PenAttributeEntity?>?

    @Query("SELECT * FROM pen_attribute WHERE userId=:userId")
    fun getPenAttributeByUserId(userId: String?): PenAttributeEntity?

    @Query("DELETE FROM pen_attribute")
    fun deleteAll()
}
