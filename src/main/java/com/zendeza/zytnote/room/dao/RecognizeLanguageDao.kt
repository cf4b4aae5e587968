/*
 * Room DAO for recognize_language rows, filtered by an integer downType and a selectedState flag.
 * defaultAll drops rows whose downType is -1 and sorts the rest by downType. currentSelectedData
 * gives the first row with selectedState 1, or null when none is selected.
 */
package com.zendeza.zytnote.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zendeza.zytnote.room.bean.RecognizeLanguageEntity

@Dao
interface RecognizeLanguageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(language: RecognizeLanguageEntity?)

    @Update
    fun update(language: RecognizeLanguageEntity?)

    @Delete
    fun delete(language: RecognizeLanguageEntity?)

    /**
     * Replaces any stored row with the same primary key, so reloading a list refreshes existing
     * entries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(languages: List<RecognizeLanguageEntity?>?)

    /**
     * Returns only rows with downType 0, in id order, the same result as
     * getLanguagesByDownTypeAndEn(0).
     */
    @get:Query("select * from recognize_language where downType=0 order by id")
    val defaultAllByEn: List<RecognizeLanguageEntity?>?

    @get:Query("select * from recognize_language where downType!=-1 order by downType")
    val defaultAll: List<RecognizeLanguageEntity?>?

    @get:Query("select * from recognize_language where selectedState =1 ")
    val currentSelectedData: RecognizeLanguageEntity?

    @Query("select * from recognize_language where downType=:downType order by id")
    fun getLanguagesByDownTypeAndEn(downType: Int): List<RecognizeLanguageEntity?>?

    @Query("select * from recognize_language where downType=:downType order by downType")
    fun getLanguagesByDownType(downType: Int): List<RecognizeLanguageEntity?>?

    @Query("DELETE FROM recognize_language")
    fun deleteAll()
}
