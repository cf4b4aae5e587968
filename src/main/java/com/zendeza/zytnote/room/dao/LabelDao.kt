/*
 * Room DAO for the label table, with upserts, updates and deletes matched by primary key, lookups
 * by id or name, a full wipe and a capped top-labels query.
 */
package com.zendeza.zytnote.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zendeza.zytnote.room.bean.LabelEntity

@Dao
interface LabelDao {
    /**
     * With REPLACE, a label whose primary key already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(label: LabelEntity?)

    @Update
    fun update(label: LabelEntity?)

    @Delete
    fun delete(label: LabelEntity?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(labels: List<LabelEntity?>?)

    @Query("select * from label")
    fun getLabels(): List<LabelEntity?>?

    @Query("select * from label where labelId=:id")
    fun getLabel(id: String?): LabelEntity?

    @Query("select * from label where name=:content")
    fun getLabelByContent(content: String?): LabelEntity?

    @Query("DELETE FROM label")
    fun deleteAll()

    /**
     * Leaves out the row with labelId '0', ranks the rest by collectCount highest first and
     * returns at most six.
     */
    @get:Query("select * from label where labelId!='0' order by collectCount desc limit 6 ")
    val labelsForHome: List<LabelEntity?>?
}
