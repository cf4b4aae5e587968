/*
 * Room DAO for server_queue, a table of queued entries read back in queueTime or operateTime
 * order. Rows can be found or removed by userId, queueId, folderId or serverId, or by operateId
 * combined with operateType or operateDetail. The list queries return an empty list, not null,
 * when nothing matches.
 */
package com.zendeza.zytnote.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zendeza.zytnote.room.bean.ServerQueueEntity

@Dao
interface ServerQueueDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(queue: ServerQueueEntity?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(queues: List<ServerQueueEntity?>?)

    @Update
    fun update(queue: ServerQueueEntity?)

    @Delete
    fun delete(queue: ServerQueueEntity?)

    /**
     * Sorted by ascending queueTime, so the smallest value comes first.
     */
    @Query("SELECT * FROM server_queue ORDER BY queueTime")
    fun getAll(): List<ServerQueueEntity>

    @Query("SELECT * FROM server_queue WHERE userId=:userId ORDER BY queueTime")
    fun getServerQueueByUserId(userId: String?): List<ServerQueueEntity>

    @Query("SELECT * FROM server_queue WHERE queueId=:operateId ")
    fun getServerQueueByOperateId(operateId: String?): List<ServerQueueEntity>

    @Query("SELECT * FROM server_queue WHERE folderId=:folderId")
    fun getServerQueueByFolderId(folderId: String?): List<ServerQueueEntity>

    @Query("DELETE FROM server_queue")
    fun deleteAll()

    /**
     * Takes serverId as a Long, and a value with no matching row deletes nothing.
     */
    @Query("DELETE FROM server_queue WHERE serverId=:serverId")
    fun deleteByServerId(serverId: Long)

    @Query("DELETE FROM server_queue WHERE userId=:userId")
    fun deleteByUserId(userId: String?)

    @Query("DELETE FROM server_queue WHERE queueId=:operateId")
    fun deleteByOperateId(operateId: String?)

    @Query("DELETE FROM server_queue WHERE folderId=:folderId")
    fun deleteByFolderId(folderId: String?)

    /**
     * The noteId argument binds to the operateId column, not a separate note field.
     */
    @Query("SELECT * FROM server_queue where  operateId=:noteId and operateType=:operateType")
    fun getDataByOperateType(noteId: String?, operateType: Int): List<ServerQueueEntity>

    //通过detail进行查找
    @Query("SELECT * FROM server_queue where operateId=:noteId and operateDetail=:detail")
    fun getDataByOperateDetail(noteId: String?, detail: Int): List<ServerQueueEntity>

    /**
     * Returns all entries for one operateId whatever their type or detail.
     */
    @Query("SELECT * FROM server_queue where operateId=:noteId")
    fun getDataByOperateId(noteId: String?): List<ServerQueueEntity>

    /**
     * Removes only entries matching both operateId and operateDetail, leaving the others for the
     * same id in place.
     */
    @Query("DELETE FROM server_queue where operateId=:noteId and operateDetail=:detail")
    fun deleteByOperateDetail(noteId: String?, detail: Int)

    /**
     * Uses the same filter as getServerQueueByFolderId but sorts by ascending operateTime, while
     * that query has no ORDER BY and leaves row order unspecified.
     */
    @Query("SELECT * FROM server_queue where folderId=:folderId order by operateTime")
    fun getDataByFolderId(folderId: String?): List<ServerQueueEntity>
}
