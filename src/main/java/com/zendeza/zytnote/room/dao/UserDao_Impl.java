/*
 * Maps UserEntity objects to and from rows of the UserEntity table through the RoomDatabase passed
 * to the constructor. The constructor builds one statement helper for each write: an insert, a
 * delete by uid, a full-row update by uid and a delete of the whole table. Each public write
 * method wraps a single helper call in a transaction that commits only if that call returns
 * without throwing. The two read methods run a SELECT, look up column positions by name once, then
 * copy each cursor row into a new UserEntity whose thirteen string fields match the thirteen
 * columns. Every method first asserts that no suspending transaction is active.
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

import com.zendeza.zytnote.room.bean.UserEntity;

import java.util.ArrayList;
import java.util.List;

public final class UserDao_Impl implements UserDao {
  /**
   * Database that every statement and query runs against. It also owns the transactions that each
   * method opens and closes around its work.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR ABORT statement. With ABORT, a row that breaks a table
   * constraint makes the insert throw and does not replace the existing row.
   */
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  /**
   * Deletes by the entity's uid alone. Every other field of the object passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<UserEntity> __deletionAdapterOfUserEntity;

  /**
   * Rewrites all thirteen columns of the row whose uid matches the object's current uid.
   */
  private final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  /**
   * Shared statement that empties the whole table. clearTable acquires it and releases it around
   * each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are bound by position. The column order in the query must match bind indices 1
    // to 13 below, so adding a column means changing both places in step.
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `UserEntity` (`uid`,`accessToken`,`expireTime`,`refreshToken`,`phoneNum`,`password`,`unionid`,`openid`,`nickname`,`nickImage`,`email`,`mapType`,`showOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // Each field is checked for null and bound as SQL NULL in that case, because bindString
        // expects a non-null value. A missing field is therefore stored as NULL, not as text.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccessToken());
        }
        if (value.getExpireTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getExpireTime());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshToken());
        }
        if (value.getPhoneNum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhoneNum());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        if (value.getUnionid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUnionid());
        }
        if (value.getOpenid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOpenid());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNickname());
        }
        if (value.getNickImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNickImage());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmail());
        }
        if (value.getMapType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMapType());
        }
        if (value.getShowOrder() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getShowOrder());
        }
      }
    };
    // Only uid is bound here. If uid is null, NULL is bound, and because `uid = NULL` is never
    // true in SQL, no row is deleted.
    this.__deletionAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserEntity` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
      }
    };
    // Binds fourteen values: the thirteen SET columns at indices 1 to 13, then uid once more at
    // index 14 for the WHERE clause.
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserEntity` SET `uid` = ?,`accessToken` = ?,`expireTime` = ?,`refreshToken` = ?,`phoneNum` = ?,`password` = ?,`unionid` = ?,`openid` = ?,`nickname` = ?,`nickImage` = ?,`email` = ?,`mapType` = ?,`showOrder` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccessToken());
        }
        if (value.getExpireTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getExpireTime());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshToken());
        }
        if (value.getPhoneNum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhoneNum());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        if (value.getUnionid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUnionid());
        }
        if (value.getOpenid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOpenid());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNickname());
        }
        if (value.getNickImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNickImage());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEmail());
        }
        if (value.getMapType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMapType());
        }
        if (value.getShowOrder() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getShowOrder());
        }
        // Index 14 feeds WHERE `uid` = ?. It is the same uid as index 1, so an update can change
        // every other column but cannot move a row to a new key.
        if (value.getUid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUid());
        }
      }
    };
    // The query has no placeholders, so nothing is bound before it runs.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserEntity";
        return _query;
      }
    };
  }

  /**
   * The whole batch runs in one transaction. If any entity fails, endTransaction rolls back every
   * row this call has already inserted.
   */
  @Override
  public void insert(final UserEntity... userEntitys) {
    // Room's guard against blocking database calls made inside a suspending transaction. It throws
    // instead of going ahead.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserEntity.insert(userEntitys);
      // Marking the transaction successful before endTransaction is what commits it. An exception
      // from the insert skips this line, and the finally block then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UserEntity userEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a uid that has no row changes nothing and raises no error.
      __deletionAdapterOfUserEntity.handle(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UserEntity userEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose uid has no row updates nothing and still commits without error. update
      // never inserts a missing user.
      __updateAdapterOfUserEntity.handle(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after the
    // transaction ends. It is handed back even if the delete throws.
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
  public List<UserEntity> getAll() {
    final String _sql = "SELECT * FROM UserEntity";
    // The argument count is zero because the SQL has no placeholders. The pooled query object is
    // released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop. getColumnIndexOrThrow throws
      // if a named column is absent from the result set.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNum");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUnionid = CursorUtil.getColumnIndexOrThrow(_cursor, "unionid");
      final int _cursorIndexOfOpenid = CursorUtil.getColumnIndexOrThrow(_cursor, "openid");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfNickImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nickImage");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfMapType = CursorUtil.getColumnIndexOrThrow(_cursor, "mapType");
      final int _cursorIndexOfShowOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "showOrder");
      // The list is sized from the row count. An empty table yields an empty list, never null.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntity _item;
        _item = new UserEntity();
        final String _tmpUid;
        // Cursor.getString returns null for a NULL column, so fields that were bound as NULL on
        // insert come back as null.
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final String _tmpExpireTime;
        _tmpExpireTime = _cursor.getString(_cursorIndexOfExpireTime);
        _item.setExpireTime(_tmpExpireTime);
        final String _tmpRefreshToken;
        _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _item.setRefreshToken(_tmpRefreshToken);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        _item.setPhoneNum(_tmpPhoneNum);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _item.setPassword(_tmpPassword);
        final String _tmpUnionid;
        _tmpUnionid = _cursor.getString(_cursorIndexOfUnionid);
        _item.setUnionid(_tmpUnionid);
        final String _tmpOpenid;
        _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
        _item.setOpenid(_tmpOpenid);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.setNickname(_tmpNickname);
        final String _tmpNickImage;
        _tmpNickImage = _cursor.getString(_cursorIndexOfNickImage);
        _item.setNickImage(_tmpNickImage);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpMapType;
        _tmpMapType = _cursor.getString(_cursorIndexOfMapType);
        _item.setMapType(_tmpMapType);
        final String _tmpShowOrder;
        _tmpShowOrder = _cursor.getString(_cursorIndexOfShowOrder);
        _item.setShowOrder(_tmpShowOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed in finally, even when copying a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserEntity> getAllByIds(final long[] userIds) {
    // The IN list is built at run time because its placeholder count equals the array length. For
    // ids {5, 9, 12} the SQL becomes SELECT * FROM UserEntity WHERE uid IN (?,?,?), with three
    // values bound.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM UserEntity WHERE uid IN (");
    final int _inputSize = userIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is exactly the number of ids, because the query has no other
    // placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Placeholders are 1-based, so binding starts at 1 and follows the array order.
    int _argIndex = 1;
    for (long _item : userIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNum");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUnionid = CursorUtil.getColumnIndexOrThrow(_cursor, "unionid");
      final int _cursorIndexOfOpenid = CursorUtil.getColumnIndexOrThrow(_cursor, "openid");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfNickImage = CursorUtil.getColumnIndexOrThrow(_cursor, "nickImage");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfMapType = CursorUtil.getColumnIndexOrThrow(_cursor, "mapType");
      final int _cursorIndexOfShowOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "showOrder");
      // Rows are copied the same way as in getAll. Without an ORDER BY, the result order is
      // whatever SQLite returns, not the order of userIds. An id listed twice still matches its
      // row only once.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntity _item_1;
        _item_1 = new UserEntity();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item_1.setUid(_tmpUid);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item_1.setAccessToken(_tmpAccessToken);
        final String _tmpExpireTime;
        _tmpExpireTime = _cursor.getString(_cursorIndexOfExpireTime);
        _item_1.setExpireTime(_tmpExpireTime);
        final String _tmpRefreshToken;
        _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _item_1.setRefreshToken(_tmpRefreshToken);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        _item_1.setPhoneNum(_tmpPhoneNum);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _item_1.setPassword(_tmpPassword);
        final String _tmpUnionid;
        _tmpUnionid = _cursor.getString(_cursorIndexOfUnionid);
        _item_1.setUnionid(_tmpUnionid);
        final String _tmpOpenid;
        _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
        _item_1.setOpenid(_tmpOpenid);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item_1.setNickname(_tmpNickname);
        final String _tmpNickImage;
        _tmpNickImage = _cursor.getString(_cursorIndexOfNickImage);
        _item_1.setNickImage(_tmpNickImage);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item_1.setEmail(_tmpEmail);
        final String _tmpMapType;
        _tmpMapType = _cursor.getString(_cursorIndexOfMapType);
        _item_1.setMapType(_tmpMapType);
        final String _tmpShowOrder;
        _tmpShowOrder = _cursor.getString(_cursorIndexOfShowOrder);
        _item_1.setShowOrder(_tmpShowOrder);
        _result.add(_item_1);
      }
      // Holds one entity per matching row. Ids with no row simply add nothing.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
