/*
 * Stores ServerQueueEntity objects in the serverQueue table of a Room database and reads them
 * back, mapping each entity to one row of 22 columns. Writes go through three entity adapters
 * (insert-or-replace, delete by key, update by key) and six shared DELETE statements. Each write
 * method opens its own transaction, runs its statement (once per entity for a list) and marks the
 * transaction successful only if nothing threw. Reads borrow a pooled RoomSQLiteQuery, walk the
 * cursor and rebuild entities by column name. Four list fields pass through one shared
 * AiWriteTypeConverters instance in both directions. Bind positions in the adapters must match the
 * column order in each SQL string, and the readers must use the same column names.
 */
package com.zendeza.zytnote.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zendeza.zytnote.room.AiWriteTypeConverters;
import com.zendeza.zytnote.room.bean.ServerQueueEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method runs on the calling thread and goes straight to the database; nothing here
 * caches rows between calls.
 */
public final class ServerQueueDao_Impl implements ServerQueueDao {
  /**
   * Database that owns every adapter and statement below; all transactions and queries here run
   * through it. If a caller already holds a transaction, the begin/end pairs in these methods nest
   * inside it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE. A row whose key collides with an existing one
   * deletes that row and takes its place, so re-inserting a fetched entity overwrites every column
   * instead of failing.
   */
  private final EntityInsertionAdapter<ServerQueueEntity> __insertionAdapterOfServerQueueEntity;

  /**
   * Deletes by primary key only: it binds serverId and ignores every other field of the entity
   * passed in.
   */
  private final EntityDeletionOrUpdateAdapter<ServerQueueEntity> __deletionAdapterOfServerQueueEntity;

  /**
   * Rewrites all 22 columns of the row whose serverId equals the entity's. With OR ABORT, a
   * constraint violation aborts that statement and throws, which then skips
   * setTransactionSuccessful in update().
   */
  private final EntityDeletionOrUpdateAdapter<ServerQueueEntity> __updateAdapterOfServerQueueEntity;

  /**
   * Each SharedSQLiteStatement wraps one compiled DELETE that is reused across calls. acquire
   * hands out the cached statement when it is free, and every acquire must be matched by a
   * release, or later callers each compile a fresh copy.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByOperateId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFolderId;

  /**
   * Matches on the primary key, so it removes at most one row. It does the same job as the
   * deletion adapter but takes a bare id instead of an entity.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByServerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  /**
   * Its SQL lists operateDetail before operateId, the reverse of the deleteByOperateDetail
   * parameters, so that method binds them swapped.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByOperateDetail;

  /**
   * Unfiltered DELETE that empties the whole serverQueue table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * One converter instance shared by the insert and update binders and by every reader. It turns
   * the four list fields into strings on the way in and back into lists on the way out.
   */
  private final AiWriteTypeConverters __aiWriteTypeConverters = new AiWriteTypeConverters();

  /**
   * Builds every adapter and statement up front against the same database. The SQL strings are
   * only returned from createQuery, so no statement is compiled until its first use.
   */
  public ServerQueueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert binder. Because of the nullif on the first column, the same adapter serves both
    // brand-new entities and overwrites of rows that already exist.
    this.__insertionAdapterOfServerQueueEntity = new EntityInsertionAdapter<ServerQueueEntity>(__db) {
      // The column order in this SQL fixes the parameter index that bind below uses for each
      // field: serverId is 1 and folderType is 22.
      @Override
      public String createQuery() {
        // A serverId of 0 is stored as NULL so SQLite assigns a new row id.
        return "INSERT OR REPLACE INTO `serverQueue` (`serverId`,`operateId`,`operateType`,`noteType`,`operateDetail`,`editName`,`labelList`,`noteBgId`,`imagePosition`,`userID`,`modifyTime`,`failureTag`,`failuresCount`,`bookId`,`pageId`,`recordId`,`noteList`,`folderId`,`bookIdList`,`noteEditList`,`status`,`folderType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 22 parameters for one entity. For a list insert the adapter calls this once per
      // entity on the same compiled statement, rebinding it each time.
      @Override
      public void bind(SupportSQLiteStatement stmt, ServerQueueEntity entity) {
        // Always bound as a number. An entity carrying serverId 7 goes in as 7 and replaces any
        // existing row 7 with all of its current fields.
        stmt.bindLong(1, entity.getServerId());
        // Android's bindString rejects null, so each nullable String is checked and bound as SQL
        // NULL instead. The explicit bind also overwrites whatever the previous entity left in
        // this slot when the statement is reused.
        if (entity.getOperateId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getOperateId());
        }
        // Primitive fields have no null case and go straight in with bindLong. They are read back
        // with getInt, so stored values must fit in an int.
        stmt.bindLong(3, entity.getOperateType());
        stmt.bindLong(4, entity.getNoteType());
        stmt.bindLong(5, entity.getOperateDetail());
        if (entity.getEditName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getEditName());
        }
        // labelList is stored as text produced by convertLabelList. The null check covers whatever
        // the converter returns, and revertLabelList in the readers must accept the same text.
        final String _tmp = __aiWriteTypeConverters.convertLabelList(entity.getLabelList());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (entity.getNoteBgId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getNoteBgId());
        }
        if (entity.getImagePosition() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.getImagePosition());
        }
        if (entity.getUserID() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getUserID());
        }
        if (entity.getModifyTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getModifyTime());
        }
        // failureTag and failuresCount are plain numbers. Nothing in this class changes them, so
        // they only move when a caller sets them on the entity and saves it.
        stmt.bindLong(12, entity.getFailureTag());
        stmt.bindLong(13, entity.getFailuresCount());
        // bookId is bound without a null check, unlike pageId just after it, so this column always
        // holds a number.
        stmt.bindLong(14, entity.getBookId());
        // pageId is an Integer. Null becomes SQL NULL; otherwise it is unboxed and widened to
        // long. The readers restore it as null or as a boxed value to match.
        if (entity.getPageId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, entity.getPageId());
        }
        if (entity.getRecordId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getRecordId());
        }
        // noteList is flattened to one string by convertStringList. A null result leaves the
        // column NULL, which revertStringList later receives as null.
        final String _tmp_1 = __aiWriteTypeConverters.convertStringList(entity.getNoteList());
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_1);
        }
        if (entity.getFolderId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.getFolderId());
        }
        // bookIdList goes through convertIntList into a single text value, so the ids inside it
        // never become separate rows that a query here could filter on.
        final String _tmp_2 = __aiWriteTypeConverters.convertIntList(entity.getBookIdList());
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_2);
        }
        // noteEditList, a list of note entities, is serialised by convertNoteEntityList into
        // parameter 20.
        final String _tmp_3 = __aiWriteTypeConverters.convertNoteEntityList(entity.getNoteEditList());
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_3);
        }
        // status and folderType fill the last two slots, 21 and 22. A new column has to be
        // appended both to the SQL and here, at the matching index.
        stmt.bindLong(21, entity.getStatus());
        stmt.bindLong(22, entity.getFolderType());
      }
    };
    // Delete adapter. The statement needs only the key, so handle() in delete() removes the one
    // matching row or nothing.
    this.__deletionAdapterOfServerQueueEntity = new EntityDeletionOrUpdateAdapter<ServerQueueEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `serverQueue` WHERE `serverId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerQueueEntity entity) {
        // Only the key is bound. Inserts here never store 0 as a key, so an unsaved entity still
        // holding serverId 0 matches no row and deleting it has no effect.
        stmt.bindLong(1, entity.getServerId());
      }
    };
    // Update adapter. It rewrites every column from the entity, so a caller that changes one field
    // must start from a copy whose other fields are current, or those fields are overwritten with
    // stale values.
    this.__updateAdapterOfServerQueueEntity = new EntityDeletionOrUpdateAdapter<ServerQueueEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT keeps SQLite's default conflict handling. Unlike the insert, nothing is
        // replaced, and when no row has the entity's key the statement matches nothing and raises
        // no error.
        return "UPDATE OR ABORT `serverQueue` SET `serverId` = ?,`operateId` = ?,`operateType` = ?,`noteType` = ?,`operateDetail` = ?,`editName` = ?,`labelList` = ?,`noteBgId` = ?,`imagePosition` = ?,`userID` = ?,`modifyTime` = ?,`failureTag` = ?,`failuresCount` = ?,`bookId` = ?,`pageId` = ?,`recordId` = ?,`noteList` = ?,`folderId` = ?,`bookIdList` = ?,`noteEditList` = ?,`status` = ?,`folderType` = ? WHERE `serverId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerQueueEntity entity) {
        // Parameter 1 sets serverId to the value the row already has, because parameter 23 below
        // uses the same getter for the WHERE clause. The key is therefore never changed by an
        // update.
        stmt.bindLong(1, entity.getServerId());
        if (entity.getOperateId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getOperateId());
        }
        stmt.bindLong(3, entity.getOperateType());
        stmt.bindLong(4, entity.getNoteType());
        stmt.bindLong(5, entity.getOperateDetail());
        if (entity.getEditName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getEditName());
        }
        // These converter calls and null checks repeat the insert binder one for one; any change
        // to how a list column is stored must be made in both binders and in every reader.
        final String _tmp = __aiWriteTypeConverters.convertLabelList(entity.getLabelList());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (entity.getNoteBgId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getNoteBgId());
        }
        if (entity.getImagePosition() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.getImagePosition());
        }
        if (entity.getUserID() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getUserID());
        }
        if (entity.getModifyTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getModifyTime());
        }
        stmt.bindLong(12, entity.getFailureTag());
        stmt.bindLong(13, entity.getFailuresCount());
        stmt.bindLong(14, entity.getBookId());
        // Same nullable pageId handling as the insert: NULL for null, otherwise the Integer value
        // widened to long.
        if (entity.getPageId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, entity.getPageId());
        }
        if (entity.getRecordId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, entity.getRecordId());
        }
        final String _tmp_1 = __aiWriteTypeConverters.convertStringList(entity.getNoteList());
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_1);
        }
        if (entity.getFolderId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.getFolderId());
        }
        final String _tmp_2 = __aiWriteTypeConverters.convertIntList(entity.getBookIdList());
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_2);
        }
        final String _tmp_3 = __aiWriteTypeConverters.convertNoteEntityList(entity.getNoteEditList());
        if (_tmp_3 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_3);
        }
        stmt.bindLong(21, entity.getStatus());
        stmt.bindLong(22, entity.getFolderType());
        // Parameter 23 fills the WHERE clause. Example: an entity with serverId 12 binds 12 at
        // both 1 and 23, so row 12 is rewritten in place and every other row is untouched.
        stmt.bindLong(23, entity.getServerId());
      }
    };
    // Shared delete by operateId. One call removes every row with that operateId, not just the
    // first.
    this.__preparedStmtOfDeleteByOperateId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM serverQueue WHERE operateId = ?";
        return _query;
      }
    };
    // Removes every row whose folderId equals the bound string.
    this.__preparedStmtOfDeleteByFolderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM serverQueue WHERE folderId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM serverQueue WHERE serverId = ?";
        return _query;
      }
    };
    // Removes every row for one userID, whatever its folder or operation.
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM serverQueue WHERE userID = ?";
        return _query;
      }
    };
    // The SQL puts operateDetail at parameter 1 and operateId at parameter 2, and
    // deleteByOperateDetail binds them in that order.
    this.__preparedStmtOfDeleteByOperateDetail = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM serverQueue WHERE operateDetail = ? And operateId= ?";
        return _query;
      }
    };
    // Has no parameters, but acquire and release are still used so the single compiled statement
    // is shared between calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM serverQueue";
        return _query;
      }
    };
  }

  /**
   * Saves one entity in its own transaction. The row id SQLite assigns is not returned and nothing
   * here writes it back into t, so a caller that needs the new serverId has to read the row again.
   */
  @Override
  public void insert(final ServerQueueEntity t) {
    // Room does not allow blocking DAO calls while a suspending transaction is active; this check
    // throws in that case rather than letting the call wait on the database.
    __db.assertNotSuspendingTransaction();
    // Opened before the insert so that the write and its commit form one unit.
    __db.beginTransaction();
    try {
      // The adapter acquires its shared statement, binds t through bind() above, executes it and
      // releases the statement.
      __insertionAdapterOfServerQueueEntity.insert(t);
      // Reached only if the insert did not throw. Without this call, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure. It commits when the transaction was marked successful
      // and rolls back otherwise; an exception from the insert still propagates to the caller.
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list inside one transaction, so either every entity is stored or, if any row
   * throws, none are. An empty list runs no insert and commits an empty transaction.
   */
  @Override
  public void insert(final List<ServerQueueEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Entities are written in list order. Two entities that share a non-zero serverId overwrite
      // each other: two entities both carrying 3 leave only the second in row 3.
      __insertionAdapterOfServerQueueEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row keyed by t.getServerId(). The other fields of t play no part, so a stale copy
   * still deletes the current row.
   */
  @Override
  public void delete(final ServerQueueEntity t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the number of affected rows, which is ignored here, so deleting a row
      // that is already gone is silent.
      __deletionAdapterOfServerQueueEntity.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes every field of t over the row with the same serverId. If no such row exists nothing
   * changes and no exception is raised, so update cannot stand in for insert.
   */
  @Override
  public void update(final ServerQueueEntity t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds t through the update adapter and executes it; the affected-row count, 0 or 1 here,
      // is dropped.
      __updateAdapterOfServerQueueEntity.handle(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row with the given operateId in one statement, inside one transaction.
   */
  @Override
  public void deleteByOperateId(final String id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It is bound before the transaction opens and released
    // in the finally below, so it is returned even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOperateId.acquire();
    int _argIndex = 1;
    // A null id binds SQL NULL. Because operateId = NULL is never true in SQL, a null argument
    // deletes nothing; it does not remove rows whose operateId is NULL.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the next caller can reuse this compiled statement instead
      // of compiling another.
      __preparedStmtOfDeleteByOperateId.release(_stmt);
    }
  }

  /**
   * Same pattern as deleteByOperateId, but filtered on folderId, so all rows in that folder are
   * removed at once.
   */
  @Override
  public void deleteByFolderId(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFolderId.acquire();
    int _argIndex = 1;
    // A null folderId matches no row, for the same SQL NULL reason, so the call changes nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFolderId.release(_stmt);
    }
  }

  /**
   * Deletes by primary key without needing an entity; it has the same effect as delete() on an
   * entity carrying this id.
   */
  @Override
  public void deleteByServerId(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServerId.acquire();
    int _argIndex = 1;
    // A primitive long has no null case. Passing 0 deletes nothing, since inserts here never store
    // 0 as a key.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByServerId.release(_stmt);
    }
  }

  /**
   * Clears every row whose userID equals id, across all folders and operation types.
   */
  @Override
  public void deleteByUserId(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    int _argIndex = 1;
    // As with the other string filters, a null id matches nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  /**
   * Removes rows that match both an operateId and an operateDetail value; rows with the same
   * operateId but a different detail stay.
   */
  @Override
  public void deleteByOperateDetail(final String id, final int operateDetail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOperateDetail.acquire();
    int _argIndex = 1;
    // The SQL reads WHERE operateDetail = ? And operateId = ?, so the int goes to index 1 and the
    // string to index 2, the reverse of the method's argument order. Example:
    // deleteByOperateDetail("a1", 3) binds 3, then "a1".
    _stmt.bindLong(_argIndex, operateDetail);
    _argIndex = 2;
    // A null id makes the operateId comparison false, so nothing is deleted whatever the
    // operateDetail is.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByOperateDetail.release(_stmt);
    }
  }

  /**
   * Empties the table in one statement. Rows of every user are removed, and once the transaction
   * commits the call cannot be undone.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // There are no arguments to bind, so the statement is executed as acquired.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns every row with the given operateId, in no guaranteed order. getServerQueueByOperateId
   * runs the same filter sorted by serverId.
   */
  @Override
  public List<ServerQueueEntity> getDataByOperateId(final String id) {
    // SELECT * returns every column. The reader below finds columns by name, so the physical
    // column order of the table does not matter here.
    final String _sql = "SELECT * FROM serverQueue WHERE operateId = ?";
    // Borrows a pooled query object sized for one argument. It must be released in the finally
    // below so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null binds SQL NULL, which matches no row, so the result is an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The check runs after binding but before the cursor opens, so a call made during a suspending
    // transaction fails without touching the database.
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread. false means the cursor is not copied into memory
    // first, and null means no cancellation signal, so the cursor must be closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once per query, not once per row. getColumnIndexOrThrow
      // throws if a named column is absent from the result.
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfOperateId = CursorUtil.getColumnIndexOrThrow(_cursor, "operateId");
      final int _cursorIndexOfOperateType = CursorUtil.getColumnIndexOrThrow(_cursor, "operateType");
      final int _cursorIndexOfNoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "noteType");
      final int _cursorIndexOfOperateDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "operateDetail");
      final int _cursorIndexOfEditName = CursorUtil.getColumnIndexOrThrow(_cursor, "editName");
      final int _cursorIndexOfLabelList = CursorUtil.getColumnIndexOrThrow(_cursor, "labelList");
      final int _cursorIndexOfNoteBgId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgId");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfFailureTag = CursorUtil.getColumnIndexOrThrow(_cursor, "failureTag");
      final int _cursorIndexOfFailuresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failuresCount");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfNoteList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteList");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfBookIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdList");
      final int _cursorIndexOfNoteEditList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteEditList");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      // getCount sizes the list up front. A query with no matches gives capacity 0, and the loop
      // below never runs.
      final List<ServerQueueEntity> _result = new ArrayList<ServerQueueEntity>(_cursor.getCount());
      // Builds one entity per row, in cursor order.
      while (_cursor.moveToNext()) {
        final ServerQueueEntity _item;
        final long _tmpServerId;
        // serverId goes into the constructor, which is how the stored key reaches the entity;
        // every other field is filled through setters afterwards.
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item = new ServerQueueEntity(_tmpServerId);
        final String _tmpOperateId;
        // Each nullable text column is checked with isNull first, so a stored NULL comes back as
        // Java null and not as a substitute value.
        if (_cursor.isNull(_cursorIndexOfOperateId)) {
          _tmpOperateId = null;
        } else {
          _tmpOperateId = _cursor.getString(_cursorIndexOfOperateId);
        }
        _item.setOperateId(_tmpOperateId);
        final int _tmpOperateType;
        // Primitive columns are read with getInt and no null check, matching the binders, which
        // always store a number for them.
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpNoteType;
        _tmpNoteType = _cursor.getInt(_cursorIndexOfNoteType);
        _item.setNoteType(_tmpNoteType);
        final int _tmpOperateDetail;
        _tmpOperateDetail = _cursor.getInt(_cursorIndexOfOperateDetail);
        _item.setOperateDetail(_tmpOperateDetail);
        final String _tmpEditName;
        if (_cursor.isNull(_cursorIndexOfEditName)) {
          _tmpEditName = null;
        } else {
          _tmpEditName = _cursor.getString(_cursorIndexOfEditName);
        }
        _item.setEditName(_tmpEditName);
        // The raw labelList text, or null when the column is NULL, is handed to revertLabelList,
        // and whatever that returns is set on the entity as is.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLabelList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLabelList);
        }
        _item.setLabelList(__aiWriteTypeConverters.revertLabelList(_tmp));
        final String _tmpNoteBgId;
        if (_cursor.isNull(_cursorIndexOfNoteBgId)) {
          _tmpNoteBgId = null;
        } else {
          _tmpNoteBgId = _cursor.getString(_cursorIndexOfNoteBgId);
        }
        _item.setNoteBgId(_tmpNoteBgId);
        final String _tmpImagePosition;
        if (_cursor.isNull(_cursorIndexOfImagePosition)) {
          _tmpImagePosition = null;
        } else {
          _tmpImagePosition = _cursor.getString(_cursorIndexOfImagePosition);
        }
        _item.setImagePosition(_tmpImagePosition);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpFailureTag;
        _tmpFailureTag = _cursor.getInt(_cursorIndexOfFailureTag);
        _item.setFailureTag(_tmpFailureTag);
        final int _tmpFailuresCount;
        _tmpFailuresCount = _cursor.getInt(_cursorIndexOfFailuresCount);
        _item.setFailuresCount(_tmpFailuresCount);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        // pageId is the only nullable numeric column. NULL stays null; anything else is read with
        // getInt and boxed.
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        final List<String> _tmpNoteList;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNoteList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNoteList);
        }
        // revertStringList undoes convertStringList from the binders; the two must agree on format
        // for noteList to round-trip.
        _tmpNoteList = __aiWriteTypeConverters.revertStringList(_tmp_1);
        _item.setNoteList(_tmpNoteList);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        _item.setFolderId(_tmpFolderId);
        final List<Integer> _tmpBookIdList;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBookIdList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBookIdList);
        }
        // bookIdList is restored by revertIntList, the inverse of convertIntList.
        _tmpBookIdList = __aiWriteTypeConverters.revertIntList(_tmp_2);
        _item.setBookIdList(_tmpBookIdList);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNoteEditList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNoteEditList);
        }
        // noteEditList is rebuilt by revertNoteEntityList from the text that convertNoteEntityList
        // wrote.
        _item.setNoteEditList(__aiWriteTypeConverters.revertNoteEntityList(_tmp_3));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // The list is never null: no match yields an empty list.
      return _result;
    } finally {
      // Closed in finally so the cursor is released even when a column lookup or a converter
      // throws.
      _cursor.close();
      // Returns the pooled query object once the cursor built from it is closed.
      _statement.release();
    }
  }

  /**
   * Rows for one folderId, unordered. It uses the same column mapping as getDataByOperateId, and a
   * schema change has to be applied to every reader alike.
   */
  @Override
  public List<ServerQueueEntity> getDataByFolderId(final String id) {
    final String _sql = "SELECT * FROM serverQueue WHERE folderId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null folderId binds NULL and returns an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is opened without copying and closed in the finally at the end of this method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfOperateId = CursorUtil.getColumnIndexOrThrow(_cursor, "operateId");
      final int _cursorIndexOfOperateType = CursorUtil.getColumnIndexOrThrow(_cursor, "operateType");
      final int _cursorIndexOfNoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "noteType");
      final int _cursorIndexOfOperateDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "operateDetail");
      final int _cursorIndexOfEditName = CursorUtil.getColumnIndexOrThrow(_cursor, "editName");
      final int _cursorIndexOfLabelList = CursorUtil.getColumnIndexOrThrow(_cursor, "labelList");
      final int _cursorIndexOfNoteBgId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgId");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfFailureTag = CursorUtil.getColumnIndexOrThrow(_cursor, "failureTag");
      final int _cursorIndexOfFailuresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failuresCount");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfNoteList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteList");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfBookIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdList");
      final int _cursorIndexOfNoteEditList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteEditList");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      // Every reader repeats the same 22-column mapping; keep the column names and converters
      // identical across these methods.
      final List<ServerQueueEntity> _result = new ArrayList<ServerQueueEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServerQueueEntity _item;
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item = new ServerQueueEntity(_tmpServerId);
        final String _tmpOperateId;
        if (_cursor.isNull(_cursorIndexOfOperateId)) {
          _tmpOperateId = null;
        } else {
          _tmpOperateId = _cursor.getString(_cursorIndexOfOperateId);
        }
        _item.setOperateId(_tmpOperateId);
        final int _tmpOperateType;
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpNoteType;
        _tmpNoteType = _cursor.getInt(_cursorIndexOfNoteType);
        _item.setNoteType(_tmpNoteType);
        final int _tmpOperateDetail;
        _tmpOperateDetail = _cursor.getInt(_cursorIndexOfOperateDetail);
        _item.setOperateDetail(_tmpOperateDetail);
        final String _tmpEditName;
        if (_cursor.isNull(_cursorIndexOfEditName)) {
          _tmpEditName = null;
        } else {
          _tmpEditName = _cursor.getString(_cursorIndexOfEditName);
        }
        _item.setEditName(_tmpEditName);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLabelList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLabelList);
        }
        // labelList goes through revertLabelList exactly as in the other readers.
        _item.setLabelList(__aiWriteTypeConverters.revertLabelList(_tmp));
        final String _tmpNoteBgId;
        if (_cursor.isNull(_cursorIndexOfNoteBgId)) {
          _tmpNoteBgId = null;
        } else {
          _tmpNoteBgId = _cursor.getString(_cursorIndexOfNoteBgId);
        }
        _item.setNoteBgId(_tmpNoteBgId);
        final String _tmpImagePosition;
        if (_cursor.isNull(_cursorIndexOfImagePosition)) {
          _tmpImagePosition = null;
        } else {
          _tmpImagePosition = _cursor.getString(_cursorIndexOfImagePosition);
        }
        _item.setImagePosition(_tmpImagePosition);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpFailureTag;
        _tmpFailureTag = _cursor.getInt(_cursorIndexOfFailureTag);
        _item.setFailureTag(_tmpFailureTag);
        final int _tmpFailuresCount;
        _tmpFailuresCount = _cursor.getInt(_cursorIndexOfFailuresCount);
        _item.setFailuresCount(_tmpFailuresCount);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          // pageId is boxed only when the column holds a value.
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        final List<String> _tmpNoteList;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNoteList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNoteList);
        }
        _tmpNoteList = __aiWriteTypeConverters.revertStringList(_tmp_1);
        _item.setNoteList(_tmpNoteList);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        _item.setFolderId(_tmpFolderId);
        final List<Integer> _tmpBookIdList;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBookIdList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBookIdList);
        }
        _tmpBookIdList = __aiWriteTypeConverters.revertIntList(_tmp_2);
        _item.setBookIdList(_tmpBookIdList);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNoteEditList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNoteEditList);
        }
        _item.setNoteEditList(__aiWriteTypeConverters.revertNoteEntityList(_tmp_3));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // Empty list when the folder has no rows.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter as getDataByFolderId, but the ORDER BY returns rows in ascending serverId order.
   * Example: rows stored with serverId 9, 4 and 6 come back as 4, 6, 9.
   */
  @Override
  public List<ServerQueueEntity> getServerQueueByFolderId(final String id) {
    // ORDER BY serverId is the only difference from getDataByFolderId; a caller that relies on row
    // order needs this method.
    final String _sql = "SELECT * FROM serverQueue WHERE folderId = ? ORDER BY serverId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id still yields an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfOperateId = CursorUtil.getColumnIndexOrThrow(_cursor, "operateId");
      final int _cursorIndexOfOperateType = CursorUtil.getColumnIndexOrThrow(_cursor, "operateType");
      final int _cursorIndexOfNoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "noteType");
      final int _cursorIndexOfOperateDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "operateDetail");
      final int _cursorIndexOfEditName = CursorUtil.getColumnIndexOrThrow(_cursor, "editName");
      final int _cursorIndexOfLabelList = CursorUtil.getColumnIndexOrThrow(_cursor, "labelList");
      final int _cursorIndexOfNoteBgId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgId");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfFailureTag = CursorUtil.getColumnIndexOrThrow(_cursor, "failureTag");
      final int _cursorIndexOfFailuresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failuresCount");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfNoteList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteList");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfBookIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdList");
      final int _cursorIndexOfNoteEditList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteEditList");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      // The count covers the already sorted result, and the loop reads rows in serverId order.
      final List<ServerQueueEntity> _result = new ArrayList<ServerQueueEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServerQueueEntity _item;
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        // The entity is created from the key first, then filled through setters, as in every
        // reader.
        _item = new ServerQueueEntity(_tmpServerId);
        final String _tmpOperateId;
        if (_cursor.isNull(_cursorIndexOfOperateId)) {
          _tmpOperateId = null;
        } else {
          _tmpOperateId = _cursor.getString(_cursorIndexOfOperateId);
        }
        _item.setOperateId(_tmpOperateId);
        final int _tmpOperateType;
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpNoteType;
        _tmpNoteType = _cursor.getInt(_cursorIndexOfNoteType);
        _item.setNoteType(_tmpNoteType);
        final int _tmpOperateDetail;
        _tmpOperateDetail = _cursor.getInt(_cursorIndexOfOperateDetail);
        _item.setOperateDetail(_tmpOperateDetail);
        final String _tmpEditName;
        if (_cursor.isNull(_cursorIndexOfEditName)) {
          _tmpEditName = null;
        } else {
          _tmpEditName = _cursor.getString(_cursorIndexOfEditName);
        }
        _item.setEditName(_tmpEditName);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLabelList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLabelList);
        }
        _item.setLabelList(__aiWriteTypeConverters.revertLabelList(_tmp));
        final String _tmpNoteBgId;
        if (_cursor.isNull(_cursorIndexOfNoteBgId)) {
          _tmpNoteBgId = null;
        } else {
          _tmpNoteBgId = _cursor.getString(_cursorIndexOfNoteBgId);
        }
        _item.setNoteBgId(_tmpNoteBgId);
        final String _tmpImagePosition;
        if (_cursor.isNull(_cursorIndexOfImagePosition)) {
          _tmpImagePosition = null;
        } else {
          _tmpImagePosition = _cursor.getString(_cursorIndexOfImagePosition);
        }
        _item.setImagePosition(_tmpImagePosition);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpFailureTag;
        _tmpFailureTag = _cursor.getInt(_cursorIndexOfFailureTag);
        _item.setFailureTag(_tmpFailureTag);
        final int _tmpFailuresCount;
        _tmpFailuresCount = _cursor.getInt(_cursorIndexOfFailuresCount);
        _item.setFailuresCount(_tmpFailuresCount);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        final List<String> _tmpNoteList;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNoteList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNoteList);
        }
        _tmpNoteList = __aiWriteTypeConverters.revertStringList(_tmp_1);
        _item.setNoteList(_tmpNoteList);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        _item.setFolderId(_tmpFolderId);
        final List<Integer> _tmpBookIdList;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBookIdList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBookIdList);
        }
        _tmpBookIdList = __aiWriteTypeConverters.revertIntList(_tmp_2);
        _item.setBookIdList(_tmpBookIdList);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNoteEditList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNoteEditList);
        }
        _item.setNoteEditList(__aiWriteTypeConverters.revertNoteEntityList(_tmp_3));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // A sorted list of matches, or an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows for one operateId, sorted by ascending serverId; getDataByOperateId returns the same rows
   * without a defined order.
   */
  @Override
  public List<ServerQueueEntity> getServerQueueByOperateId(final String id) {
    // Example: rows for operateId "n1" stored as serverId 15 and 8 come back as 8, then 15.
    final String _sql = "SELECT * FROM serverQueue WHERE operateId = ? ORDER BY serverId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfOperateId = CursorUtil.getColumnIndexOrThrow(_cursor, "operateId");
      final int _cursorIndexOfOperateType = CursorUtil.getColumnIndexOrThrow(_cursor, "operateType");
      final int _cursorIndexOfNoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "noteType");
      final int _cursorIndexOfOperateDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "operateDetail");
      final int _cursorIndexOfEditName = CursorUtil.getColumnIndexOrThrow(_cursor, "editName");
      final int _cursorIndexOfLabelList = CursorUtil.getColumnIndexOrThrow(_cursor, "labelList");
      final int _cursorIndexOfNoteBgId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgId");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfFailureTag = CursorUtil.getColumnIndexOrThrow(_cursor, "failureTag");
      final int _cursorIndexOfFailuresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failuresCount");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfNoteList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteList");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfBookIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdList");
      final int _cursorIndexOfNoteEditList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteEditList");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      final List<ServerQueueEntity> _result = new ArrayList<ServerQueueEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServerQueueEntity _item;
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item = new ServerQueueEntity(_tmpServerId);
        final String _tmpOperateId;
        if (_cursor.isNull(_cursorIndexOfOperateId)) {
          _tmpOperateId = null;
        } else {
          _tmpOperateId = _cursor.getString(_cursorIndexOfOperateId);
        }
        _item.setOperateId(_tmpOperateId);
        final int _tmpOperateType;
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpNoteType;
        _tmpNoteType = _cursor.getInt(_cursorIndexOfNoteType);
        _item.setNoteType(_tmpNoteType);
        final int _tmpOperateDetail;
        _tmpOperateDetail = _cursor.getInt(_cursorIndexOfOperateDetail);
        _item.setOperateDetail(_tmpOperateDetail);
        final String _tmpEditName;
        if (_cursor.isNull(_cursorIndexOfEditName)) {
          _tmpEditName = null;
        } else {
          _tmpEditName = _cursor.getString(_cursorIndexOfEditName);
        }
        _item.setEditName(_tmpEditName);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLabelList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLabelList);
        }
        _item.setLabelList(__aiWriteTypeConverters.revertLabelList(_tmp));
        final String _tmpNoteBgId;
        if (_cursor.isNull(_cursorIndexOfNoteBgId)) {
          _tmpNoteBgId = null;
        } else {
          _tmpNoteBgId = _cursor.getString(_cursorIndexOfNoteBgId);
        }
        _item.setNoteBgId(_tmpNoteBgId);
        final String _tmpImagePosition;
        if (_cursor.isNull(_cursorIndexOfImagePosition)) {
          _tmpImagePosition = null;
        } else {
          _tmpImagePosition = _cursor.getString(_cursorIndexOfImagePosition);
        }
        _item.setImagePosition(_tmpImagePosition);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpFailureTag;
        _tmpFailureTag = _cursor.getInt(_cursorIndexOfFailureTag);
        _item.setFailureTag(_tmpFailureTag);
        final int _tmpFailuresCount;
        _tmpFailuresCount = _cursor.getInt(_cursorIndexOfFailuresCount);
        _item.setFailuresCount(_tmpFailuresCount);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        final List<String> _tmpNoteList;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNoteList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNoteList);
        }
        _tmpNoteList = __aiWriteTypeConverters.revertStringList(_tmp_1);
        _item.setNoteList(_tmpNoteList);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        _item.setFolderId(_tmpFolderId);
        final List<Integer> _tmpBookIdList;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBookIdList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBookIdList);
        }
        _tmpBookIdList = __aiWriteTypeConverters.revertIntList(_tmp_2);
        _item.setBookIdList(_tmpBookIdList);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNoteEditList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNoteEditList);
        }
        _item.setNoteEditList(__aiWriteTypeConverters.revertNoteEntityList(_tmp_3));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // Empty when no row has this operateId.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows matching both an operateId and an operateDetail value, unordered.
   */
  @Override
  public List<ServerQueueEntity> getDataByOperateDetail(final String operateId,
      final int operateDetail) {
    // Here operateId is parameter 1 and operateDetail is parameter 2, the opposite of the delete
    // statement with the same two filters, so each method binds in its own SQL's order.
    final String _sql = "SELECT * FROM serverQueue WHERE operateId = ? And operateDetail = ?";
    // Pool entry sized for two arguments, matching the two placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null operateId makes the whole AND false, so the result is empty regardless of
    // operateDetail.
    if (operateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, operateId);
    }
    _argIndex = 2;
    // operateDetail, an int, is widened to long for binding and compared with the stored integer.
    _statement.bindLong(_argIndex, operateDetail);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfOperateId = CursorUtil.getColumnIndexOrThrow(_cursor, "operateId");
      final int _cursorIndexOfOperateType = CursorUtil.getColumnIndexOrThrow(_cursor, "operateType");
      final int _cursorIndexOfNoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "noteType");
      final int _cursorIndexOfOperateDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "operateDetail");
      final int _cursorIndexOfEditName = CursorUtil.getColumnIndexOrThrow(_cursor, "editName");
      final int _cursorIndexOfLabelList = CursorUtil.getColumnIndexOrThrow(_cursor, "labelList");
      final int _cursorIndexOfNoteBgId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgId");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfFailureTag = CursorUtil.getColumnIndexOrThrow(_cursor, "failureTag");
      final int _cursorIndexOfFailuresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failuresCount");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfNoteList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteList");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfBookIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdList");
      final int _cursorIndexOfNoteEditList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteEditList");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      final List<ServerQueueEntity> _result = new ArrayList<ServerQueueEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServerQueueEntity _item;
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item = new ServerQueueEntity(_tmpServerId);
        final String _tmpOperateId;
        if (_cursor.isNull(_cursorIndexOfOperateId)) {
          _tmpOperateId = null;
        } else {
          _tmpOperateId = _cursor.getString(_cursorIndexOfOperateId);
        }
        _item.setOperateId(_tmpOperateId);
        final int _tmpOperateType;
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpNoteType;
        _tmpNoteType = _cursor.getInt(_cursorIndexOfNoteType);
        _item.setNoteType(_tmpNoteType);
        final int _tmpOperateDetail;
        _tmpOperateDetail = _cursor.getInt(_cursorIndexOfOperateDetail);
        _item.setOperateDetail(_tmpOperateDetail);
        final String _tmpEditName;
        if (_cursor.isNull(_cursorIndexOfEditName)) {
          _tmpEditName = null;
        } else {
          _tmpEditName = _cursor.getString(_cursorIndexOfEditName);
        }
        _item.setEditName(_tmpEditName);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLabelList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLabelList);
        }
        _item.setLabelList(__aiWriteTypeConverters.revertLabelList(_tmp));
        final String _tmpNoteBgId;
        if (_cursor.isNull(_cursorIndexOfNoteBgId)) {
          _tmpNoteBgId = null;
        } else {
          _tmpNoteBgId = _cursor.getString(_cursorIndexOfNoteBgId);
        }
        _item.setNoteBgId(_tmpNoteBgId);
        final String _tmpImagePosition;
        if (_cursor.isNull(_cursorIndexOfImagePosition)) {
          _tmpImagePosition = null;
        } else {
          _tmpImagePosition = _cursor.getString(_cursorIndexOfImagePosition);
        }
        _item.setImagePosition(_tmpImagePosition);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpFailureTag;
        _tmpFailureTag = _cursor.getInt(_cursorIndexOfFailureTag);
        _item.setFailureTag(_tmpFailureTag);
        final int _tmpFailuresCount;
        _tmpFailuresCount = _cursor.getInt(_cursorIndexOfFailuresCount);
        _item.setFailuresCount(_tmpFailuresCount);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        final List<String> _tmpNoteList;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNoteList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNoteList);
        }
        _tmpNoteList = __aiWriteTypeConverters.revertStringList(_tmp_1);
        _item.setNoteList(_tmpNoteList);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        _item.setFolderId(_tmpFolderId);
        final List<Integer> _tmpBookIdList;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBookIdList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBookIdList);
        }
        _tmpBookIdList = __aiWriteTypeConverters.revertIntList(_tmp_2);
        _item.setBookIdList(_tmpBookIdList);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNoteEditList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNoteEditList);
        }
        _item.setNoteEditList(__aiWriteTypeConverters.revertNoteEntityList(_tmp_3));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // Empty when no row satisfies both conditions.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters on userID and operateType together, unordered.
   */
  @Override
  public List<ServerQueueEntity> getDataByOperateType(final String userId, final int operateType) {
    // userID binds at index 1 and operateType at index 2, matching the method's argument order.
    final String _sql = "SELECT * FROM serverQueue WHERE userID = ? And operateType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null userId yields an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, operateType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfOperateId = CursorUtil.getColumnIndexOrThrow(_cursor, "operateId");
      final int _cursorIndexOfOperateType = CursorUtil.getColumnIndexOrThrow(_cursor, "operateType");
      final int _cursorIndexOfNoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "noteType");
      final int _cursorIndexOfOperateDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "operateDetail");
      final int _cursorIndexOfEditName = CursorUtil.getColumnIndexOrThrow(_cursor, "editName");
      final int _cursorIndexOfLabelList = CursorUtil.getColumnIndexOrThrow(_cursor, "labelList");
      final int _cursorIndexOfNoteBgId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgId");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfFailureTag = CursorUtil.getColumnIndexOrThrow(_cursor, "failureTag");
      final int _cursorIndexOfFailuresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failuresCount");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfNoteList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteList");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfBookIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdList");
      final int _cursorIndexOfNoteEditList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteEditList");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      final List<ServerQueueEntity> _result = new ArrayList<ServerQueueEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServerQueueEntity _item;
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item = new ServerQueueEntity(_tmpServerId);
        final String _tmpOperateId;
        if (_cursor.isNull(_cursorIndexOfOperateId)) {
          _tmpOperateId = null;
        } else {
          _tmpOperateId = _cursor.getString(_cursorIndexOfOperateId);
        }
        _item.setOperateId(_tmpOperateId);
        final int _tmpOperateType;
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpNoteType;
        _tmpNoteType = _cursor.getInt(_cursorIndexOfNoteType);
        _item.setNoteType(_tmpNoteType);
        final int _tmpOperateDetail;
        _tmpOperateDetail = _cursor.getInt(_cursorIndexOfOperateDetail);
        _item.setOperateDetail(_tmpOperateDetail);
        final String _tmpEditName;
        if (_cursor.isNull(_cursorIndexOfEditName)) {
          _tmpEditName = null;
        } else {
          _tmpEditName = _cursor.getString(_cursorIndexOfEditName);
        }
        _item.setEditName(_tmpEditName);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLabelList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLabelList);
        }
        _item.setLabelList(__aiWriteTypeConverters.revertLabelList(_tmp));
        final String _tmpNoteBgId;
        if (_cursor.isNull(_cursorIndexOfNoteBgId)) {
          _tmpNoteBgId = null;
        } else {
          _tmpNoteBgId = _cursor.getString(_cursorIndexOfNoteBgId);
        }
        _item.setNoteBgId(_tmpNoteBgId);
        final String _tmpImagePosition;
        if (_cursor.isNull(_cursorIndexOfImagePosition)) {
          _tmpImagePosition = null;
        } else {
          _tmpImagePosition = _cursor.getString(_cursorIndexOfImagePosition);
        }
        _item.setImagePosition(_tmpImagePosition);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpFailureTag;
        _tmpFailureTag = _cursor.getInt(_cursorIndexOfFailureTag);
        _item.setFailureTag(_tmpFailureTag);
        final int _tmpFailuresCount;
        _tmpFailuresCount = _cursor.getInt(_cursorIndexOfFailuresCount);
        _item.setFailuresCount(_tmpFailuresCount);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        final List<String> _tmpNoteList;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNoteList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNoteList);
        }
        _tmpNoteList = __aiWriteTypeConverters.revertStringList(_tmp_1);
        _item.setNoteList(_tmpNoteList);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        _item.setFolderId(_tmpFolderId);
        final List<Integer> _tmpBookIdList;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBookIdList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBookIdList);
        }
        _tmpBookIdList = __aiWriteTypeConverters.revertIntList(_tmp_2);
        _item.setBookIdList(_tmpBookIdList);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNoteEditList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNoteEditList);
        }
        _item.setNoteEditList(__aiWriteTypeConverters.revertNoteEntityList(_tmp_3));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // Empty list when the user has no rows of that type.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every row for one userID, with no ordering and no filter on type or folder.
   */
  @Override
  public List<ServerQueueEntity> getServerQueueByUserId(final String id) {
    final String _sql = "SELECT * FROM serverQueue WHERE userID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id matches no row.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfOperateId = CursorUtil.getColumnIndexOrThrow(_cursor, "operateId");
      final int _cursorIndexOfOperateType = CursorUtil.getColumnIndexOrThrow(_cursor, "operateType");
      final int _cursorIndexOfNoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "noteType");
      final int _cursorIndexOfOperateDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "operateDetail");
      final int _cursorIndexOfEditName = CursorUtil.getColumnIndexOrThrow(_cursor, "editName");
      final int _cursorIndexOfLabelList = CursorUtil.getColumnIndexOrThrow(_cursor, "labelList");
      final int _cursorIndexOfNoteBgId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgId");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfFailureTag = CursorUtil.getColumnIndexOrThrow(_cursor, "failureTag");
      final int _cursorIndexOfFailuresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failuresCount");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfNoteList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteList");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfBookIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdList");
      final int _cursorIndexOfNoteEditList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteEditList");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      final List<ServerQueueEntity> _result = new ArrayList<ServerQueueEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServerQueueEntity _item;
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item = new ServerQueueEntity(_tmpServerId);
        final String _tmpOperateId;
        if (_cursor.isNull(_cursorIndexOfOperateId)) {
          _tmpOperateId = null;
        } else {
          _tmpOperateId = _cursor.getString(_cursorIndexOfOperateId);
        }
        _item.setOperateId(_tmpOperateId);
        final int _tmpOperateType;
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpNoteType;
        _tmpNoteType = _cursor.getInt(_cursorIndexOfNoteType);
        _item.setNoteType(_tmpNoteType);
        final int _tmpOperateDetail;
        _tmpOperateDetail = _cursor.getInt(_cursorIndexOfOperateDetail);
        _item.setOperateDetail(_tmpOperateDetail);
        final String _tmpEditName;
        if (_cursor.isNull(_cursorIndexOfEditName)) {
          _tmpEditName = null;
        } else {
          _tmpEditName = _cursor.getString(_cursorIndexOfEditName);
        }
        _item.setEditName(_tmpEditName);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLabelList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLabelList);
        }
        _item.setLabelList(__aiWriteTypeConverters.revertLabelList(_tmp));
        final String _tmpNoteBgId;
        if (_cursor.isNull(_cursorIndexOfNoteBgId)) {
          _tmpNoteBgId = null;
        } else {
          _tmpNoteBgId = _cursor.getString(_cursorIndexOfNoteBgId);
        }
        _item.setNoteBgId(_tmpNoteBgId);
        final String _tmpImagePosition;
        if (_cursor.isNull(_cursorIndexOfImagePosition)) {
          _tmpImagePosition = null;
        } else {
          _tmpImagePosition = _cursor.getString(_cursorIndexOfImagePosition);
        }
        _item.setImagePosition(_tmpImagePosition);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpFailureTag;
        _tmpFailureTag = _cursor.getInt(_cursorIndexOfFailureTag);
        _item.setFailureTag(_tmpFailureTag);
        final int _tmpFailuresCount;
        _tmpFailuresCount = _cursor.getInt(_cursorIndexOfFailuresCount);
        _item.setFailuresCount(_tmpFailuresCount);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        final List<String> _tmpNoteList;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNoteList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNoteList);
        }
        _tmpNoteList = __aiWriteTypeConverters.revertStringList(_tmp_1);
        _item.setNoteList(_tmpNoteList);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        _item.setFolderId(_tmpFolderId);
        final List<Integer> _tmpBookIdList;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBookIdList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBookIdList);
        }
        _tmpBookIdList = __aiWriteTypeConverters.revertIntList(_tmp_2);
        _item.setBookIdList(_tmpBookIdList);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNoteEditList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNoteEditList);
        }
        _item.setNoteEditList(__aiWriteTypeConverters.revertNoteEntityList(_tmp_3));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // Empty when the user has no rows.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the whole table into one list, unordered. Nothing here pages the results, so the list
   * grows with the table.
   */
  @Override
  public List<ServerQueueEntity> getAll() {
    final String _sql = "SELECT * FROM serverQueue";
    // Zero arguments, but the query object is still borrowed from the pool and must be released.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfOperateId = CursorUtil.getColumnIndexOrThrow(_cursor, "operateId");
      final int _cursorIndexOfOperateType = CursorUtil.getColumnIndexOrThrow(_cursor, "operateType");
      final int _cursorIndexOfNoteType = CursorUtil.getColumnIndexOrThrow(_cursor, "noteType");
      final int _cursorIndexOfOperateDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "operateDetail");
      final int _cursorIndexOfEditName = CursorUtil.getColumnIndexOrThrow(_cursor, "editName");
      final int _cursorIndexOfLabelList = CursorUtil.getColumnIndexOrThrow(_cursor, "labelList");
      final int _cursorIndexOfNoteBgId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgId");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfFailureTag = CursorUtil.getColumnIndexOrThrow(_cursor, "failureTag");
      final int _cursorIndexOfFailuresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failuresCount");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfNoteList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteList");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfBookIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "bookIdList");
      final int _cursorIndexOfNoteEditList = CursorUtil.getColumnIndexOrThrow(_cursor, "noteEditList");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      // An empty table gives capacity 0 and an empty list.
      final List<ServerQueueEntity> _result = new ArrayList<ServerQueueEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ServerQueueEntity _item;
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item = new ServerQueueEntity(_tmpServerId);
        final String _tmpOperateId;
        if (_cursor.isNull(_cursorIndexOfOperateId)) {
          _tmpOperateId = null;
        } else {
          _tmpOperateId = _cursor.getString(_cursorIndexOfOperateId);
        }
        _item.setOperateId(_tmpOperateId);
        final int _tmpOperateType;
        _tmpOperateType = _cursor.getInt(_cursorIndexOfOperateType);
        _item.setOperateType(_tmpOperateType);
        final int _tmpNoteType;
        _tmpNoteType = _cursor.getInt(_cursorIndexOfNoteType);
        _item.setNoteType(_tmpNoteType);
        final int _tmpOperateDetail;
        _tmpOperateDetail = _cursor.getInt(_cursorIndexOfOperateDetail);
        _item.setOperateDetail(_tmpOperateDetail);
        final String _tmpEditName;
        if (_cursor.isNull(_cursorIndexOfEditName)) {
          _tmpEditName = null;
        } else {
          _tmpEditName = _cursor.getString(_cursorIndexOfEditName);
        }
        _item.setEditName(_tmpEditName);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLabelList)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLabelList);
        }
        _item.setLabelList(__aiWriteTypeConverters.revertLabelList(_tmp));
        final String _tmpNoteBgId;
        if (_cursor.isNull(_cursorIndexOfNoteBgId)) {
          _tmpNoteBgId = null;
        } else {
          _tmpNoteBgId = _cursor.getString(_cursorIndexOfNoteBgId);
        }
        _item.setNoteBgId(_tmpNoteBgId);
        final String _tmpImagePosition;
        if (_cursor.isNull(_cursorIndexOfImagePosition)) {
          _tmpImagePosition = null;
        } else {
          _tmpImagePosition = _cursor.getString(_cursorIndexOfImagePosition);
        }
        _item.setImagePosition(_tmpImagePosition);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpFailureTag;
        _tmpFailureTag = _cursor.getInt(_cursorIndexOfFailureTag);
        _item.setFailureTag(_tmpFailureTag);
        final int _tmpFailuresCount;
        _tmpFailuresCount = _cursor.getInt(_cursorIndexOfFailuresCount);
        _item.setFailuresCount(_tmpFailuresCount);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        }
        _item.setRecordId(_tmpRecordId);
        final List<String> _tmpNoteList;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNoteList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNoteList);
        }
        _tmpNoteList = __aiWriteTypeConverters.revertStringList(_tmp_1);
        _item.setNoteList(_tmpNoteList);
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        _item.setFolderId(_tmpFolderId);
        final List<Integer> _tmpBookIdList;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBookIdList)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBookIdList);
        }
        _tmpBookIdList = __aiWriteTypeConverters.revertIntList(_tmp_2);
        _item.setBookIdList(_tmpBookIdList);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNoteEditList)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNoteEditList);
        }
        _item.setNoteEditList(__aiWriteTypeConverters.revertNoteEntityList(_tmp_3));
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // One entity per stored row.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
