/*
 * Persists per-user pen settings (a width, a width index, three other indexes and two colour hex
 * strings) in the penAttributeEntity table through Room. The constructor builds four SQL
 * statements once, all on the same RoomDatabase: an insert-or-replace, a delete and an update
 * matched on userId, and a delete of the whole table. Every write method runs its statement inside
 * a transaction that is committed only if the statement returns normally. The two readers bind
 * their arguments, run the query and copy cursor rows back into entities by column name.
 */
package com.zendeza.zytnote.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.zendeza.zytnote.room.bean.PenAttributeEntity;

import java.util.ArrayList;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PenAttributeDao_Impl implements PenAttributeDao {
  /**
   * All adapters and queries below use this database, and every transaction begins and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Rows are written with INSERT OR REPLACE, so a row that clashes on a unique or primary key is
   * removed and the new one stored instead of the call failing.
   */
  private final EntityInsertionAdapter<PenAttributeEntity> __insertionAdapterOfPenAttributeEntity;

  private final EntityDeletionOrUpdateAdapter<PenAttributeEntity> __deletionAdapterOfPenAttributeEntity;

  /**
   * Binds all eight columns plus userId again for the WHERE clause, so the matched row is
   * rewritten under the same userId.
   */
  private final EntityDeletionOrUpdateAdapter<PenAttributeEntity> __updateAdapterOfPenAttributeEntity;

  /**
   * Compiled once and reused through acquire and release in deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PenAttributeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPenAttributeEntity = new EntityInsertionAdapter<PenAttributeEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `penAttributeEntity` (`userId`,`penWidth`,`penWidthIndex`,`penColorIndex`,`markColorIndex`,`noteBgIndex`,`penColorHex`,`markColorHex`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenAttributeEntity value) {
        // SQLite parameter slots are 1-based and follow the column order of the INSERT list; a
        // null userId is bound as SQL NULL rather than passed to bindString.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        // The float width is widened to double for binding and narrowed again by getFloat on read;
        // for example 2.5f comes back unchanged.
        stmt.bindDouble(2, value.getPenWidth());
        // The index fields are bound as longs and come back through getInt in the readers.
        stmt.bindLong(3, value.getPenWidthIndex());
        stmt.bindLong(4, value.getPenColorIndex());
        stmt.bindLong(5, value.getMarkColorIndex());
        stmt.bindLong(6, value.getNoteBgIndex());
        if (value.getPenColorHex() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPenColorHex());
        }
        if (value.getMarkColorHex() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMarkColorHex());
        }
      }
    };
    this.__deletionAdapterOfPenAttributeEntity = new EntityDeletionOrUpdateAdapter<PenAttributeEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `penAttributeEntity` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenAttributeEntity value) {
        // With a null userId the statement compares userId = NULL, which is never true in SQL, so
        // nothing is deleted.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
      }
    };
    this.__updateAdapterOfPenAttributeEntity = new EntityDeletionOrUpdateAdapter<PenAttributeEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `penAttributeEntity` SET `userId` = ?,`penWidth` = ?,`penWidthIndex` = ?,`penColorIndex` = ?,`markColorIndex` = ?,`noteBgIndex` = ?,`penColorHex` = ?,`markColorHex` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenAttributeEntity value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        stmt.bindDouble(2, value.getPenWidth());
        stmt.bindLong(3, value.getPenWidthIndex());
        stmt.bindLong(4, value.getPenColorIndex());
        stmt.bindLong(5, value.getMarkColorIndex());
        stmt.bindLong(6, value.getNoteBgIndex());
        if (value.getPenColorHex() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPenColorHex());
        }
        if (value.getMarkColorHex() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMarkColorHex());
        }
        // Slot 9 is the WHERE key and holds the same userId as slot 1, so the key column keeps its
        // value; an entity whose userId matches no row, or is null, changes nothing.
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM penAttributeEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PenAttributeEntity penEntity) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPenAttributeEntity.insert(penEntity);
      // The commit is marked only after the insert returned; if it throws, endTransaction in
      // finally rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<PenAttributeEntity> penEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so one failing row rolls back every row written
      // earlier in this call; an empty list just begins and commits an empty transaction.
      __insertionAdapterOfPenAttributeEntity.insert(penEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PenAttributeEntity penEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE bound from this entity's userId; its other fields play no part.
      __deletionAdapterOfPenAttributeEntity.handle(penEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PenAttributeEntity penEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // UPDATE OR ABORT: a constraint clash throws, which skips setTransactionSuccessful, so the
      // transaction is rolled back.
      __updateAdapterOfPenAttributeEntity.handle(penEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is handed back even when the delete throws.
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

  @Override
  public PenAttributeEntity getPenAttributeByUserId(final String userId) {
    // userId is bound as a parameter, not joined into the SQL text; a null argument binds NULL
    // and, since userId = NULL is never true, finds no row.
    final String _sql = "SELECT * FROM penAttributeEntity WHERE userId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so the column order of SELECT * does not matter; a
      // missing column throws instead of filling the wrong field.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "penWidth");
      final int _cursorIndexOfPenWidthIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "penWidthIndex");
      final int _cursorIndexOfPenColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "penColorIndex");
      final int _cursorIndexOfMarkColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "markColorIndex");
      final int _cursorIndexOfNoteBgIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgIndex");
      final int _cursorIndexOfPenColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "penColorHex");
      final int _cursorIndexOfMarkColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "markColorHex");
      final PenAttributeEntity _result;
      // Only the first matching row is read; with no row the result is null, so callers must check
      // for it.
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        // The entity is created from its userId, then the other columns are copied in through
        // setters.
        _result = new PenAttributeEntity(_tmpUserId);
        final float _tmpPenWidth;
        _tmpPenWidth = _cursor.getFloat(_cursorIndexOfPenWidth);
        _result.setPenWidth(_tmpPenWidth);
        final int _tmpPenWidthIndex;
        _tmpPenWidthIndex = _cursor.getInt(_cursorIndexOfPenWidthIndex);
        _result.setPenWidthIndex(_tmpPenWidthIndex);
        final int _tmpPenColorIndex;
        _tmpPenColorIndex = _cursor.getInt(_cursorIndexOfPenColorIndex);
        _result.setPenColorIndex(_tmpPenColorIndex);
        final int _tmpMarkColorIndex;
        _tmpMarkColorIndex = _cursor.getInt(_cursorIndexOfMarkColorIndex);
        _result.setMarkColorIndex(_tmpMarkColorIndex);
        final int _tmpNoteBgIndex;
        _tmpNoteBgIndex = _cursor.getInt(_cursorIndexOfNoteBgIndex);
        _result.setNoteBgIndex(_tmpNoteBgIndex);
        final String _tmpPenColorHex;
        _tmpPenColorHex = _cursor.getString(_cursorIndexOfPenColorHex);
        _result.setPenColorHex(_tmpPenColorHex);
        final String _tmpMarkColorHex;
        _tmpMarkColorHex = _cursor.getString(_cursorIndexOfMarkColorHex);
        _result.setMarkColorHex(_tmpMarkColorHex);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released on every path, including when a mapping
      // step throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PenAttributeEntity> getAll() {
    final String _sql = "SELECT * FROM penAttributeEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "penWidth");
      final int _cursorIndexOfPenWidthIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "penWidthIndex");
      final int _cursorIndexOfPenColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "penColorIndex");
      final int _cursorIndexOfMarkColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "markColorIndex");
      final int _cursorIndexOfNoteBgIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBgIndex");
      final int _cursorIndexOfPenColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "penColorHex");
      final int _cursorIndexOfMarkColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "markColorHex");
      // Sized to the row count; an empty table yields an empty list, not null.
      final List<PenAttributeEntity> _result = new ArrayList<PenAttributeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PenAttributeEntity _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item = new PenAttributeEntity(_tmpUserId);
        final float _tmpPenWidth;
        _tmpPenWidth = _cursor.getFloat(_cursorIndexOfPenWidth);
        _item.setPenWidth(_tmpPenWidth);
        final int _tmpPenWidthIndex;
        _tmpPenWidthIndex = _cursor.getInt(_cursorIndexOfPenWidthIndex);
        _item.setPenWidthIndex(_tmpPenWidthIndex);
        final int _tmpPenColorIndex;
        _tmpPenColorIndex = _cursor.getInt(_cursorIndexOfPenColorIndex);
        _item.setPenColorIndex(_tmpPenColorIndex);
        final int _tmpMarkColorIndex;
        _tmpMarkColorIndex = _cursor.getInt(_cursorIndexOfMarkColorIndex);
        _item.setMarkColorIndex(_tmpMarkColorIndex);
        final int _tmpNoteBgIndex;
        _tmpNoteBgIndex = _cursor.getInt(_cursorIndexOfNoteBgIndex);
        _item.setNoteBgIndex(_tmpNoteBgIndex);
        final String _tmpPenColorHex;
        _tmpPenColorHex = _cursor.getString(_cursorIndexOfPenColorHex);
        _item.setPenColorHex(_tmpPenColorHex);
        final String _tmpMarkColorHex;
        _tmpMarkColorHex = _cursor.getString(_cursorIndexOfMarkColorHex);
        _item.setMarkColorHex(_tmpMarkColorHex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
