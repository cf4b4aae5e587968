/*
 * Room data-access implementation that stores UploadTask objects as rows of the upload_task table
 * and reads them back, running synchronously on the calling thread against the RoomDatabase passed
 * in. Writes go through adapter objects or shared prepared statements built in the constructor.
 * Each write runs in its own transaction that commits only if setTransactionSuccessful was
 * reached, so an exception rolls the change back. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, walk the cursor and rebuild each UploadTask from its constructor plus setters.
 * One AiWriteTypeConverters instance turns FileType and the image-position float list into column
 * values on write and back on read.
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

import com.zendeza.zytnote.constants.FileType;
import com.zendeza.zytnote.room.AiWriteTypeConverters;

import java.util.ArrayList;
import java.util.List;

import app.download.UploadTask;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UploadTaskDao_Impl implements UploadTaskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UploadTask> __insertionAdapterOfUploadTask;

  // Shared by both write binders and both queries, so stored fileType integers and imagePosition
  // strings are read back with the same mapping that wrote them.
  private final AiWriteTypeConverters __aiWriteTypeConverters = new AiWriteTypeConverters();

  // Deletes the row whose `_id` equals the entity's getSize() value; every other field of the
  // entity is ignored.
  private final EntityDeletionOrUpdateAdapter<UploadTask> __deletionAdapterOfUploadTask;

  // Rewrites every column of the row whose `_id` matches getSize(), binding that value both as the
  // new `_id` and in the WHERE clause, so this path never moves a row to another key.
  private final EntityDeletionOrUpdateAdapter<UploadTask> __updateAdapterOfUploadTask;

  // Each shared statement is compiled from its createQuery and handed out by acquire; the caller
  // must release it, which every method here does in finally.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteId;

  public UploadTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadTask = new EntityInsertionAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes a conflicting row and writes the new one, so inserting an
        // existing key overwrites it. nullif(?, 0) stores NULL in place of 0 for `_id`: a
        // getSize() of 0 writes NULL, while 42 writes 42.
        return "INSERT OR REPLACE INTO `upload_task` (`noteId`,`fileType`,`index`,`_id`,`bookId`,`fileId`,`userId`,`fileName`,`filePath`,`imagePosition`,`time`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        // Nullable object fields bind SQL NULL; primitive getters such as getIndex are bound
        // directly.
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
        final Integer _tmp;
        // The FileType is stored as the integer this converter returns, and a null result is
        // stored as NULL.
        _tmp = __aiWriteTypeConverters.convertFileType(value.getFileType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getIndex());
        // Slot 4 is the `_id` column and takes getSize(); slot 6, the fileId column, takes
        // getRemark().
        stmt.bindLong(4, value.getSize());
        stmt.bindLong(5, value.getBookId());
        if (value.getRemark() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRemark());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileName());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLocalPath());
        }
        final String _tmp_1;
        // The float list is stored as a single string and has to be read back with
        // revertFloatList.
        _tmp_1 = __aiWriteTypeConverters.convertFloatList(value.getImagePosition());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        stmt.bindLong(11, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfUploadTask = new EntityDeletionOrUpdateAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `upload_task` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        stmt.bindLong(1, value.getSize());
      }
    };
    this.__updateAdapterOfUploadTask = new EntityDeletionOrUpdateAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, so handle leaves the transaction without
        // setTransactionSuccessful and the update is rolled back.
        return "UPDATE OR ABORT `upload_task` SET `noteId` = ?,`fileType` = ?,`index` = ?,`_id` = ?,`bookId` = ?,`fileId` = ?,`userId` = ?,`fileName` = ?,`filePath` = ?,`imagePosition` = ?,`time` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
        final Integer _tmp;
        _tmp = __aiWriteTypeConverters.convertFileType(value.getFileType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getIndex());
        stmt.bindLong(4, value.getSize());
        stmt.bindLong(5, value.getBookId());
        if (value.getRemark() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRemark());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileName());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLocalPath());
        }
        final String _tmp_1;
        _tmp_1 = __aiWriteTypeConverters.convertFloatList(value.getImagePosition());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        stmt.bindLong(11, value.getTimestamp());
        // Parameter 12 is the WHERE key and repeats the getSize() value bound in slot 4, so the
        // row is matched by the same value it writes.
        stmt.bindLong(12, value.getSize());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A noteId bound as NULL never compares equal in SQL, so a null noteId deletes nothing.
        final String _query = "DELETE FROM upload_task WHERE noteId = ? AND fileType=? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM upload_task";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM upload_task WHERE noteId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE upload_task SET noteId = ? WHERE noteId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UploadTask uploadTask) {
    // Room check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadTask.insert(uploadTask);
      // Reached only when insert did not throw; endTransaction in finally commits if this ran and
      // rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<UploadTask> uploadTasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so one failing row rolls back all of them.
      __insertionAdapterOfUploadTask.insert(uploadTasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UploadTask uploadTask) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A task whose `_id` value has no matching row deletes nothing and does not throw.
      __deletionAdapterOfUploadTask.handle(uploadTask);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UploadTask uploadTask) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A task with no row for its `_id` value changes nothing.
      __updateAdapterOfUploadTask.handle(uploadTask);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String noteId, final int fileType) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts, and the statement is released in finally
    // after endTransaction, even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (noteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, noteId);
    }
    _argIndex = 2;
    // Compared with the stored integer, so callers must pass the value convertFileType produces
    // for the wanted type.
    _stmt.bindLong(_argIndex, fileType);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // No filter is bound, so every row of upload_task is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(final String noteId) {
    __db.assertNotSuspendingTransaction();
    // Matches on noteId alone, so every task of that note is removed whatever its fileType; a null
    // noteId matches nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (noteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, noteId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void updateNoteId(final String oldNoteId, final String newNoteId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteId.acquire();
    // newNoteId fills the SET slot and oldNoteId the WHERE slot: updateNoteId("a", "b") changes
    // every row with noteId "a" to "b". A null oldNoteId changes no rows.
    int _argIndex = 1;
    if (newNoteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newNoteId);
    }
    _argIndex = 2;
    if (oldNoteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldNoteId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteId.release(_stmt);
    }
  }

  @Override
  public List<UploadTask> getTasksById(final String noteId) {
    final String _sql = "SELECT * FROM upload_task WHERE noteId = ? ";
    // Pooled query with one argument slot; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (noteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteId);
    }
    __db.assertNotSuspendingTransaction();
    // With false the cursor is not copied into memory first, and no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws
      // rather than reading the wrong field.
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      // The `_id` column feeds setSize and fileId feeds setRemark, mirroring the order in which
      // the insert adapter binds them.
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Sized from the row count; when nothing matches, an empty list is returned, never null.
      final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        final FileType _tmpFileType;
        final Integer _tmp;
        // Checked first because getInt gives 0 for NULL; this way revertFileType receives null.
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfFileType);
        }
        _tmpFileType = __aiWriteTypeConverters.revertFileType(_tmp);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        final UploadTask _item;
        // noteId, fileType and index go through the constructor; the remaining columns are applied
        // with setters afterwards.
        _item = new UploadTask(_tmpNoteId,_tmpFileType,_tmpIndex);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final List<Float> _tmpImagePosition;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImagePosition);
        // Rebuilds the float list from the string that convertFloatList stored.
        _tmpImagePosition = __aiWriteTypeConverters.revertFloatList(_tmp_1);
        _item.setImagePosition(_tmpImagePosition);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, on normal return and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UploadTask> getCacheFilesByType(final String noteId, final int fileType) {
    final String _sql = "SELECT * FROM upload_task WHERE noteId = ? AND fileType = ?";
    // Two argument slots: noteId, then the fileType integer.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (noteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteId);
    }
    _argIndex = 2;
    // Compared with the stored converter integer, as in delete(noteId, fileType).
    _statement.bindLong(_argIndex, fileType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      // Uses the same column-to-setter mapping as getTasksById.
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfImagePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePosition");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        final FileType _tmpFileType;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfFileType);
        }
        _tmpFileType = __aiWriteTypeConverters.revertFileType(_tmp);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        final UploadTask _item;
        _item = new UploadTask(_tmpNoteId,_tmpFileType,_tmpIndex);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final List<Float> _tmpImagePosition;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfImagePosition);
        _tmpImagePosition = __aiWriteTypeConverters.revertFloatList(_tmp_1);
        _item.setImagePosition(_tmpImagePosition);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
