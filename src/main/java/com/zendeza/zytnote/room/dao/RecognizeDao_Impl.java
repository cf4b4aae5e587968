/*
 * Stores and reads RecognizeEntity rows in the RecognizeEntity table through a RoomDatabase,
 * mapping six columns to and from the entity's getters and setters. The constructor builds one
 * insert adapter, one delete adapter, one update adapter and one shared clear-table statement. The
 * write methods each wrap one of these in a begin, mark-successful and end transaction. The three
 * queries bind their arguments, read a cursor and copy each row into a new entity. Each cursor and
 * each acquired statement is released in a finally block.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zendeza.zytnote.room.bean.RecognizeEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecognizeDao_Impl implements RecognizeDao {
  /**
   * Database that every adapter, statement and query below runs against; the write methods open
   * and close their transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecognizeEntity> __insertionAdapterOfRecognizeEntity;

  private final EntityDeletionOrUpdateAdapter<RecognizeEntity> __deletionAdapterOfRecognizeEntity;

  private final EntityDeletionOrUpdateAdapter<RecognizeEntity> __updateAdapterOfRecognizeEntity;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public RecognizeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Writes all six columns in the order of the column list, so bind indexes 1 to 6 must stay in
    // step with that list. OR ABORT makes a constraint conflict abort the statement with an
    // exception instead of replacing or skipping the row.
    this.__insertionAdapterOfRecognizeEntity = new EntityInsertionAdapter<RecognizeEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `RecognizeEntity` (`noteId`,`language`,`languageId`,`recognizeResult`,`modifyTime`,`isNeedUpload`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeEntity value) {
        // Nullable strings are bound as SQL NULL rather than passed to bindString, which does not
        // accept a null value.
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanguage());
        }
        if (value.getLanguageId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguageId());
        }
        if (value.getRecognizeResult() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRecognizeResult());
        }
        // modifyTime is a boxed Long: null becomes NULL, and any other value is unboxed into
        // bindLong.
        if (value.getModifyTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getModifyTime());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; the reads below turn any
        // nonzero value back into true.
        _tmp = value.isNeedUpload() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    // Deletes by noteId only, and the other fields of the passed entity are ignored. A null noteId
    // binds NULL, and since noteId = NULL is never true in SQL, no row is deleted.
    this.__deletionAdapterOfRecognizeEntity = new EntityDeletionOrUpdateAdapter<RecognizeEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RecognizeEntity` WHERE `noteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeEntity value) {
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
      }
    };
    // Rewrites all six columns of the row whose noteId equals the entity's, so the same noteId is
    // bound twice: at 1 as the new value and at 7 as the WHERE key. If no row has that noteId,
    // nothing changes and no error is raised.
    this.__updateAdapterOfRecognizeEntity = new EntityDeletionOrUpdateAdapter<RecognizeEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `RecognizeEntity` SET `noteId` = ?,`language` = ?,`languageId` = ?,`recognizeResult` = ?,`modifyTime` = ?,`isNeedUpload` = ? WHERE `noteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeEntity value) {
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanguage());
        }
        if (value.getLanguageId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguageId());
        }
        if (value.getRecognizeResult() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRecognizeResult());
        }
        if (value.getModifyTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getModifyTime());
        }
        final int _tmp;
        _tmp = value.isNeedUpload() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // WHERE clause key
        if (value.getNoteId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNoteId());
        }
      }
    };
    // Built once and reused across calls: acquire hands out the prepared statement, and each
    // caller must give it back with release.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecognizeEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RecognizeEntity... recognizeList) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are inserted inside one transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch, so
      // either every row is written or none is.
      __insertionAdapterOfRecognizeEntity.insert(recognizeList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RecognizeEntity recognize) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the delete for this one entity; the count of removed rows it returns
      // is not passed on to the caller.
      __deletionAdapterOfRecognizeEntity.handle(recognize);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RecognizeEntity recognize) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as delete: a thrown constraint error skips the commit and the
      // update is rolled back.
      __updateAdapterOfRecognizeEntity.handle(recognize);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released only after it ends, in
    // the finally block, so a failing delete still returns it for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in the table; the count of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public List<RecognizeEntity> getAll() {
    final String _sql = "SELECT * FROM RecognizeEntity";
    // Pooled query object with zero arguments; the finally block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; the cursor must be closed, which the finally
    // block does even if reading a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "languageId");
      final int _cursorIndexOfRecognizeResult = CursorUtil.getColumnIndexOrThrow(_cursor, "recognizeResult");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfIsNeedUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isNeedUpload");
      // Presized to the row count so the list does not grow while it is filled.
      final List<RecognizeEntity> _result = new ArrayList<RecognizeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecognizeEntity _item;
        _item = new RecognizeEntity();
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item.setNoteId(_tmpNoteId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item.setLanguage(_tmpLanguage);
        final String _tmpLanguageId;
        _tmpLanguageId = _cursor.getString(_cursorIndexOfLanguageId);
        _item.setLanguageId(_tmpLanguageId);
        final String _tmpRecognizeResult;
        _tmpRecognizeResult = _cursor.getString(_cursorIndexOfRecognizeResult);
        _item.setRecognizeResult(_tmpRecognizeResult);
        final Long _tmpModifyTime;
        // The NULL check keeps a missing time as null in the entity instead of reading it back as
        // a number.
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        }
        _item.setModifyTime(_tmpModifyTime);
        final boolean _tmpIsNeedUpload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNeedUpload);
        // Any nonzero stored value reads as true, for example 1 or 2; only 0 reads as false.
        _tmpIsNeedUpload = _tmp != 0;
        _item.setNeedUpload(_tmpIsNeedUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecognizeEntity> getAllByIds(final long[] uids) {
    // The SQL is built on each call because the IN list needs one placeholder per id: for uids {3,
    // 7} it becomes SELECT * FROM RecognizeEntity WHERE noteId IN (?,?) with 3 bound at index 1
    // and 7 at index 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM RecognizeEntity WHERE noteId IN (");
    final int _inputSize = uids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Argument count equals the number of ids, matching the placeholders written above.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each id is bound as an integer, in array order starting at index 1.
    for (long _item : uids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "languageId");
      final int _cursorIndexOfRecognizeResult = CursorUtil.getColumnIndexOrThrow(_cursor, "recognizeResult");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfIsNeedUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isNeedUpload");
      // With no ORDER BY, rows come back in whatever order the database returns them, which need
      // not match the order of uids.
      final List<RecognizeEntity> _result = new ArrayList<RecognizeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecognizeEntity _item_1;
        _item_1 = new RecognizeEntity();
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item_1.setNoteId(_tmpNoteId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item_1.setLanguage(_tmpLanguage);
        final String _tmpLanguageId;
        _tmpLanguageId = _cursor.getString(_cursorIndexOfLanguageId);
        _item_1.setLanguageId(_tmpLanguageId);
        final String _tmpRecognizeResult;
        _tmpRecognizeResult = _cursor.getString(_cursorIndexOfRecognizeResult);
        _item_1.setRecognizeResult(_tmpRecognizeResult);
        final Long _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        }
        _item_1.setModifyTime(_tmpModifyTime);
        final boolean _tmpIsNeedUpload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNeedUpload);
        _tmpIsNeedUpload = _tmp != 0;
        _item_1.setNeedUpload(_tmpIsNeedUpload);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecognizeEntity getRecognizeByNoteId(String noteId) {
    // Looks up the row for one noteId. A null argument binds NULL, which matches no row, so the
    // method then returns null.
    final String _sql = "SELECT * FROM RecognizeEntity WHERE noteId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (noteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "languageId");
      final int _cursorIndexOfRecognizeResult = CursorUtil.getColumnIndexOrThrow(_cursor, "recognizeResult");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfIsNeedUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isNeedUpload");
      final RecognizeEntity _result;
      // Only the first row is read; if the query returns none, the method returns null rather than
      // an empty entity.
      if (_cursor.moveToFirst()) {
        _result = new RecognizeEntity();
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _result.setNoteId(_tmpNoteId);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result.setLanguage(_tmpLanguage);
        final String _tmpLanguageId;
        _tmpLanguageId = _cursor.getString(_cursorIndexOfLanguageId);
        _result.setLanguageId(_tmpLanguageId);
        final String _tmpRecognizeResult;
        _tmpRecognizeResult = _cursor.getString(_cursorIndexOfRecognizeResult);
        _result.setRecognizeResult(_tmpRecognizeResult);
        final Long _tmpModifyTime;
        if (_cursor.isNull(_cursorIndexOfModifyTime)) {
          _tmpModifyTime = null;
        } else {
          _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        }
        _result.setModifyTime(_tmpModifyTime);
        final boolean _tmpIsNeedUpload;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNeedUpload);
        _tmpIsNeedUpload = _tmp != 0;
        _result.setNeedUpload(_tmpIsNeedUpload);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
