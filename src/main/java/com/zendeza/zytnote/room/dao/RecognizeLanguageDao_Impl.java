/*
 * Stores and loads RecognizeLanguageEntity objects in the SQLite table recognizeLanguage through
 * Room. Writes go through prepared adapters built once in the constructor, which bind an entity's
 * fields to numbered placeholders. Each write method wraps its adapter call in a database
 * transaction. Each read method builds a pooled query and walks the resulting cursor, rebuilding
 * entities column by column. The read methods differ only in their WHERE and ORDER BY clauses: one
 * row where selectStatus is 1, all rows in one of two orders, or rows with a given status in one
 * of two orders.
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

import com.zendeza.zytnote.room.bean.RecognizeLanguageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecognizeLanguageDao over a single RoomDatabase; every method runs synchronously on
 * the calling thread.
 */
public final class RecognizeLanguageDao_Impl implements RecognizeLanguageDao {
  /**
   * Database shared by all adapters and queries; it supplies transactions and cursors.
   */
  private final RoomDatabase __db;

  /**
   * Prepared insert that replaces on conflict, reused by both insert overloads.
   */
  private final EntityInsertionAdapter<RecognizeLanguageEntity> __insertionAdapterOfRecognizeLanguageEntity;

  /**
   * Prepared delete keyed only on the id column.
   */
  private final EntityDeletionOrUpdateAdapter<RecognizeLanguageEntity> __deletionAdapterOfRecognizeLanguageEntity;

  /**
   * Prepared full-row update keyed on id.
   */
  private final EntityDeletionOrUpdateAdapter<RecognizeLanguageEntity> __updateAdapterOfRecognizeLanguageEntity;

  /**
   * Shared statement that empties the table; acquired and released on each deleteAll call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the four statements from their SQL; none runs until one of the methods below calls it.
   */
  public RecognizeLanguageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecognizeLanguageEntity = new EntityInsertionAdapter<RecognizeLanguageEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a unique or primary-key constraint is deleted and
        // this one inserted, so inserting an entity that already exists overwrites it instead of
        // throwing.
        return "INSERT OR REPLACE INTO `recognizeLanguage` (`id`,`lanEn`,`languageEn`,`languageZh`,`languageTc`,`size`,`sort`,`sortEn`,`url`,`status`,`selectStatus`,`downloadProcess`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeLanguageEntity value) {
        // Placeholders are 1-based and follow the column order in the SQL above. Each nullable
        // text field is checked because a null String must be bound with bindNull, not bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getLanEn() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanEn());
        }
        if (value.getLanguageEn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguageEn());
        }
        if (value.getLanguageZh() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLanguageZh());
        }
        if (value.getLanguageTc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanguageTc());
        }
        if (value.getSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSize());
        }
        // sort, sortEn, status and selectStatus are bound with bindLong without a null check, so
        // the int values are widened to 64-bit integers.
        stmt.bindLong(7, value.getSort());
        stmt.bindLong(8, value.getSortEn());
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        stmt.bindLong(10, value.getStatus());
        stmt.bindLong(11, value.getSelectStatus());
        // downloadProcess is stored as a REAL. The read methods load it back with getFloat, so it
        // is narrowed to float precision.
        stmt.bindDouble(12, value.getDownloadProcess());
      }
    };
    this.__deletionAdapterOfRecognizeLanguageEntity = new EntityDeletionOrUpdateAdapter<RecognizeLanguageEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so other field values on the passed entity play no part. In SQL,
        // id = NULL never matches, so an entity with a null id deletes nothing.
        return "DELETE FROM `recognizeLanguage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeLanguageEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfRecognizeLanguageEntity = new EntityDeletionOrUpdateAdapter<RecognizeLanguageEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. The transaction then ends without being
        // marked successful, so it rolls back. id is both set and matched from the same getter, so
        // the key itself never changes.
        return "UPDATE OR ABORT `recognizeLanguage` SET `id` = ?,`lanEn` = ?,`languageEn` = ?,`languageZh` = ?,`languageTc` = ?,`size` = ?,`sort` = ?,`sortEn` = ?,`url` = ?,`status` = ?,`selectStatus` = ?,`downloadProcess` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizeLanguageEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getLanEn() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanEn());
        }
        if (value.getLanguageEn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguageEn());
        }
        if (value.getLanguageZh() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLanguageZh());
        }
        if (value.getLanguageTc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLanguageTc());
        }
        if (value.getSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSize());
        }
        stmt.bindLong(7, value.getSort());
        stmt.bindLong(8, value.getSortEn());
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        stmt.bindLong(10, value.getStatus());
        stmt.bindLong(11, value.getSelectStatus());
        stmt.bindDouble(12, value.getDownloadProcess());
        // The 13th placeholder is the WHERE id = ? value, bound after the twelve SET values.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getId());
        }
      }
    };
    // Compiled once and reused; callers must acquire before use and release afterwards so the
    // shared instance returns to the pool.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM recognizeLanguage";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RecognizeLanguageEntity user) {
    // Room check that throws if this blocking call is made while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    // begin, work, setTransactionSuccessful, then endTransaction in finally. If the insert throws,
    // the success flag is never set and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecognizeLanguageEntity.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<RecognizeLanguageEntity> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure on any element rolls back the
      // ones already written. An empty list commits without writing anything.
      __insertionAdapterOfRecognizeLanguageEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RecognizeLanguageEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is discarded here. Deleting an entity
      // whose id is not in the table is silently a no-op.
      __deletionAdapterOfRecognizeLanguageEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RecognizeLanguageEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is dropped. An entity whose id matches no row leaves the table
      // unchanged and raises no error.
      __updateAdapterOfRecognizeLanguageEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins. It is released in finally after
    // endTransaction, so it goes back to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows, which is ignored; an already empty table succeeds with
      // zero.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public RecognizeLanguageEntity getCurrentSelectedData() {
    // The query has no ORDER BY. If several rows have selectStatus 1, only the first one the
    // cursor yields is returned and the rest are ignored.
    final String _sql = "SELECT * FROM recognizeLanguage WHERE selectStatus = 1";
    // The query takes zero bound arguments. The pooled RoomSQLiteQuery must be released, which the
    // finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws immediately rather than yielding wrong values later.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLanEn = CursorUtil.getColumnIndexOrThrow(_cursor, "lanEn");
      final int _cursorIndexOfLanguageEn = CursorUtil.getColumnIndexOrThrow(_cursor, "languageEn");
      final int _cursorIndexOfLanguageZh = CursorUtil.getColumnIndexOrThrow(_cursor, "languageZh");
      final int _cursorIndexOfLanguageTc = CursorUtil.getColumnIndexOrThrow(_cursor, "languageTc");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfSortEn = CursorUtil.getColumnIndexOrThrow(_cursor, "sortEn");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSelectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selectStatus");
      final int _cursorIndexOfDownloadProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadProcess");
      final RecognizeLanguageEntity _result;
      // moveToFirst returns false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // The id goes through the constructor; every other column is applied with a setter.
        _result = new RecognizeLanguageEntity(_tmpId);
        _result.setLanEn(_cursor.getString(_cursorIndexOfLanEn));
        _result.setLanguageEn(_cursor.getString(_cursorIndexOfLanguageEn));
        _result.setLanguageZh(_cursor.getString(_cursorIndexOfLanguageZh));
        _result.setLanguageTc(_cursor.getString(_cursorIndexOfLanguageTc));
        _result.setSize(_cursor.getString(_cursorIndexOfSize));
        // Android's Cursor.getInt returns 0 for a NULL column, so a NULL sort reads back as 0.
        _result.setSort(_cursor.getInt(_cursorIndexOfSort));
        _result.setSortEn(_cursor.getInt(_cursorIndexOfSortEn));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setSelectStatus(_cursor.getInt(_cursorIndexOfSelectStatus));
        // A value written with bindDouble comes back rounded to float here.
        _result.setDownloadProcess(_cursor.getFloat(_cursorIndexOfDownloadProcess));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecognizeLanguageEntity> getDefaultAll() {
    // Sorts ascending by status, then by sort within each status. For rows (status 1, sort 2), (0,
    // 5), (1, 1), the order is (0, 5), (1, 1), (1, 2).
    final String _sql = "SELECT * FROM recognizeLanguage ORDER BY status, sort";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLanEn = CursorUtil.getColumnIndexOrThrow(_cursor, "lanEn");
      final int _cursorIndexOfLanguageEn = CursorUtil.getColumnIndexOrThrow(_cursor, "languageEn");
      final int _cursorIndexOfLanguageZh = CursorUtil.getColumnIndexOrThrow(_cursor, "languageZh");
      final int _cursorIndexOfLanguageTc = CursorUtil.getColumnIndexOrThrow(_cursor, "languageTc");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfSortEn = CursorUtil.getColumnIndexOrThrow(_cursor, "sortEn");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSelectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selectStatus");
      final int _cursorIndexOfDownloadProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadProcess");
      // Capacity is preset from the row count. An empty table gives an empty list, never null.
      final List<RecognizeLanguageEntity> _result = new ArrayList<RecognizeLanguageEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once in
      // query order.
      while(_cursor.moveToNext()) {
        final RecognizeLanguageEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new RecognizeLanguageEntity(_tmpId);
        _item.setLanEn(_cursor.getString(_cursorIndexOfLanEn));
        _item.setLanguageEn(_cursor.getString(_cursorIndexOfLanguageEn));
        _item.setLanguageZh(_cursor.getString(_cursorIndexOfLanguageZh));
        _item.setLanguageTc(_cursor.getString(_cursorIndexOfLanguageTc));
        _item.setSize(_cursor.getString(_cursorIndexOfSize));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setSortEn(_cursor.getInt(_cursorIndexOfSortEn));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setSelectStatus(_cursor.getInt(_cursorIndexOfSelectStatus));
        _item.setDownloadProcess(_cursor.getFloat(_cursorIndexOfDownloadProcess));
        // Each row yields a new entity; rows are not shared or deduplicated.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecognizeLanguageEntity> getDefaultAllByEn() {
    // Same as getDefaultAll, except ties within a status are broken by sortEn instead of sort.
    final String _sql = "SELECT * FROM recognizeLanguage ORDER BY status, sortEn";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLanEn = CursorUtil.getColumnIndexOrThrow(_cursor, "lanEn");
      final int _cursorIndexOfLanguageEn = CursorUtil.getColumnIndexOrThrow(_cursor, "languageEn");
      final int _cursorIndexOfLanguageZh = CursorUtil.getColumnIndexOrThrow(_cursor, "languageZh");
      final int _cursorIndexOfLanguageTc = CursorUtil.getColumnIndexOrThrow(_cursor, "languageTc");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfSortEn = CursorUtil.getColumnIndexOrThrow(_cursor, "sortEn");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSelectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selectStatus");
      final int _cursorIndexOfDownloadProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadProcess");
      // Empty result gives an empty list.
      final List<RecognizeLanguageEntity> _result = new ArrayList<RecognizeLanguageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecognizeLanguageEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new RecognizeLanguageEntity(_tmpId);
        _item.setLanEn(_cursor.getString(_cursorIndexOfLanEn));
        _item.setLanguageEn(_cursor.getString(_cursorIndexOfLanguageEn));
        _item.setLanguageZh(_cursor.getString(_cursorIndexOfLanguageZh));
        _item.setLanguageTc(_cursor.getString(_cursorIndexOfLanguageTc));
        _item.setSize(_cursor.getString(_cursorIndexOfSize));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setSortEn(_cursor.getInt(_cursorIndexOfSortEn));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setSelectStatus(_cursor.getInt(_cursorIndexOfSelectStatus));
        _item.setDownloadProcess(_cursor.getFloat(_cursorIndexOfDownloadProcess));
        // Entities keep the status-then-sortEn order of the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecognizeLanguageEntity> getLanguagesByDownType(final int status) {
    // Only rows whose status equals the argument are returned, ordered ascending by sort. A status
    // value no row has yields an empty list.
    final String _sql = "SELECT * FROM recognizeLanguage WHERE status = ? ORDER BY sort";
    // The 1 reserves one argument slot, which must be bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to a long for binding into placeholder 1.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLanEn = CursorUtil.getColumnIndexOrThrow(_cursor, "lanEn");
      final int _cursorIndexOfLanguageEn = CursorUtil.getColumnIndexOrThrow(_cursor, "languageEn");
      final int _cursorIndexOfLanguageZh = CursorUtil.getColumnIndexOrThrow(_cursor, "languageZh");
      final int _cursorIndexOfLanguageTc = CursorUtil.getColumnIndexOrThrow(_cursor, "languageTc");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfSortEn = CursorUtil.getColumnIndexOrThrow(_cursor, "sortEn");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSelectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selectStatus");
      final int _cursorIndexOfDownloadProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadProcess");
      // Sized from the filtered row count.
      final List<RecognizeLanguageEntity> _result = new ArrayList<RecognizeLanguageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecognizeLanguageEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new RecognizeLanguageEntity(_tmpId);
        _item.setLanEn(_cursor.getString(_cursorIndexOfLanEn));
        _item.setLanguageEn(_cursor.getString(_cursorIndexOfLanguageEn));
        _item.setLanguageZh(_cursor.getString(_cursorIndexOfLanguageZh));
        _item.setLanguageTc(_cursor.getString(_cursorIndexOfLanguageTc));
        _item.setSize(_cursor.getString(_cursorIndexOfSize));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setSortEn(_cursor.getInt(_cursorIndexOfSortEn));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setSelectStatus(_cursor.getInt(_cursorIndexOfSelectStatus));
        _item.setDownloadProcess(_cursor.getFloat(_cursorIndexOfDownloadProcess));
        // Every returned item has the requested status, since the WHERE clause filters out the
        // rest.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecognizeLanguageEntity> getLanguagesByDownTypeAndEn(final int status) {
    // Same filter as getLanguagesByDownType, but rows are ordered by sortEn instead of sort.
    final String _sql = "SELECT * FROM recognizeLanguage WHERE status = ? ORDER BY sortEn";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the requested status to the single placeholder.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLanEn = CursorUtil.getColumnIndexOrThrow(_cursor, "lanEn");
      final int _cursorIndexOfLanguageEn = CursorUtil.getColumnIndexOrThrow(_cursor, "languageEn");
      final int _cursorIndexOfLanguageZh = CursorUtil.getColumnIndexOrThrow(_cursor, "languageZh");
      final int _cursorIndexOfLanguageTc = CursorUtil.getColumnIndexOrThrow(_cursor, "languageTc");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfSortEn = CursorUtil.getColumnIndexOrThrow(_cursor, "sortEn");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSelectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selectStatus");
      final int _cursorIndexOfDownloadProcess = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadProcess");
      // An empty filtered result gives an empty list.
      final List<RecognizeLanguageEntity> _result = new ArrayList<RecognizeLanguageEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecognizeLanguageEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new RecognizeLanguageEntity(_tmpId);
        _item.setLanEn(_cursor.getString(_cursorIndexOfLanEn));
        _item.setLanguageEn(_cursor.getString(_cursorIndexOfLanguageEn));
        _item.setLanguageZh(_cursor.getString(_cursorIndexOfLanguageZh));
        _item.setLanguageTc(_cursor.getString(_cursorIndexOfLanguageTc));
        _item.setSize(_cursor.getString(_cursorIndexOfSize));
        _item.setSort(_cursor.getInt(_cursorIndexOfSort));
        _item.setSortEn(_cursor.getInt(_cursorIndexOfSortEn));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setSelectStatus(_cursor.getInt(_cursorIndexOfSelectStatus));
        _item.setDownloadProcess(_cursor.getFloat(_cursorIndexOfDownloadProcess));
        _result.add(_item);
      }
      // Returned in sortEn order; the caller owns the new list.
      return _result;
    } finally {
      // Cleanup runs even when a column read throws, so neither the cursor nor the pooled query
      // leaks.
      _cursor.close();
      _statement.release();
    }
  }
}
