/*
 * Implements PenDao over the PenEntity table, which holds each pen's id, name and MAC address as
 * strings. Four statements are prepared once in the constructor on the shared RoomDatabase: an
 * insert that fails on conflict, a delete and an update matched on penId, and a delete of the
 * whole table. Writes run inside a transaction that is committed only when the statement returns
 * normally. Reads bind their arguments, run the query and copy each cursor row into a new
 * PenEntity through its setters.
 */
package com.zendeza.zytnote.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.zendeza.zytnote.room.bean.PenEntity;

import java.util.ArrayList;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PenDao_Impl implements PenDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so inserting a pen that clashes with a unique or primary key throws
   * instead of replacing the stored row.
   */
  private final EntityInsertionAdapter<PenEntity> __insertionAdapterOfPenEntity;

  private final EntityDeletionOrUpdateAdapter<PenEntity> __deletionAdapterOfPenEntity;

  private final EntityDeletionOrUpdateAdapter<PenEntity> __updateAdapterOfPenEntity;

  /**
   * Reused by clearTable through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public PenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPenEntity = new EntityInsertionAdapter<PenEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `PenEntity` (`penId`,`name`,`macAddress`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenEntity value) {
        // Null strings are bound as SQL NULL; slots 1 to 3 follow the column list penId, name,
        // macAddress.
        if (value.getPenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPenId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
      }
    };
    this.__deletionAdapterOfPenEntity = new EntityDeletionOrUpdateAdapter<PenEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PenEntity` WHERE `penId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenEntity value) {
        // A null penId compares as penId = NULL, which matches no row, so nothing is deleted.
        if (value.getPenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPenId());
        }
      }
    };
    this.__updateAdapterOfPenEntity = new EntityDeletionOrUpdateAdapter<PenEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `PenEntity` SET `penId` = ?,`name` = ?,`macAddress` = ? WHERE `penId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PenEntity value) {
        if (value.getPenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPenId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        // Slot 4 repeats penId for the WHERE clause, so the matched row keeps its id and only name
        // and macAddress take new values.
        if (value.getPenId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPenId());
        }
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PenEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PenEntity... pens) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All pens in the varargs array are inserted in one transaction; if one aborts, the pens
      // inserted before it in this call are rolled back too.
      __insertionAdapterOfPenEntity.insert(pens);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PenEntity pens) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A pen whose penId matches no row updates nothing and raises no error.
      __updateAdapterOfPenEntity.handle(pens);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PenEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPenEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public List<PenEntity> getAll() {
    final String _sql = "SELECT * FROM PenEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPenId = CursorUtil.getColumnIndexOrThrow(_cursor, "penId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      // Capacity is the row count; an empty table returns an empty list.
      final List<PenEntity> _result = new ArrayList<PenEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PenEntity _item;
        _item = new PenEntity();
        final String _tmpPenId;
        _tmpPenId = _cursor.getString(_cursorIndexOfPenId);
        _item.setPenId(_tmpPenId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _item.setMacAddress(_tmpMacAddress);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PenEntity getPenByMacAddress(final String macAddress) {
    // macAddress is bound as a parameter; a null value binds NULL and finds no row.
    final String _sql = "SELECT * FROM PenEntity WHERE macAddress = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPenId = CursorUtil.getColumnIndexOrThrow(_cursor, "penId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final PenEntity _result;
      // Only the first row is used: with no match the result is null, and if several pens share
      // one MAC address the query has no ORDER BY, so which of them comes back is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new PenEntity();
        final String _tmpPenId;
        _tmpPenId = _cursor.getString(_cursorIndexOfPenId);
        _result.setPenId(_tmpPenId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _result.setMacAddress(_tmpMacAddress);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PenEntity> getAllByIds(final long[] penIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM PenEntity WHERE penId IN (");
    // Reading the length makes a null array throw before any query is built.
    final int _inputSize = penIds.length;
    // Adds one placeholder per id; for example, three ids give SELECT * FROM PenEntity WHERE penId
    // IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The parameter count equals the id count, so the query object has one slot for each
    // placeholder.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids bind to slots 1 to n in array order; for {7, 9}, slot 1 gets 7 and slot 2 gets 9.
    for (long _item : penIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPenId = CursorUtil.getColumnIndexOrThrow(_cursor, "penId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      // Rows are copied in cursor order; the query sets no ORDER BY, so the list need not follow
      // the order of penIds.
      final List<PenEntity> _result = new ArrayList<PenEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PenEntity _item_1;
        _item_1 = new PenEntity();
        final String _tmpPenId;
        _tmpPenId = _cursor.getString(_cursorIndexOfPenId);
        _item_1.setPenId(_tmpPenId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _item_1.setMacAddress(_tmpMacAddress);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor and the query object are released whichever way the method exits.
      _cursor.close();
      _statement.release();
    }
  }
}
