/*
 * Reads and writes NoteBook rows through Room. Each row holds a folderId, a folderName, two time
 * strings and five int columns (noteTotalCount, bookId, type, status, folderType). The constructor
 * compiles three entity adapters and three shared delete statements once, and every write method
 * opens its own transaction around one of them, so a thrown error skips setTransactionSuccessful
 * and endTransaction rolls the change back. The five read methods share one pattern: acquire a
 * pooled query, bind any argument, look up the nine columns by name, fill a new NoteBookEntity
 * through its setters per row, then close the cursor and release the query in finally.
 * delete(String) writes to the notes table rather than NoteBook.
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

import com.zendeza.zytnote.room.bean.NoteBookEntity;

import java.util.ArrayList;
import java.util.List;

public final class NoteBookDao_Impl implements NoteBookDao {
  /**
   * The one database every adapter, shared statement and query below runs against.
   */
  private final RoomDatabase __db;

  /**
   * Used by both insert overloads.
   */
  private final EntityInsertionAdapter<NoteBookEntity> __insertionAdapterOfNoteBookEntity;

  /**
   * Used by delete(NoteBookEntity) only; delete(String) goes through __preparedStmtOfDelete
   * instead.
   */
  private final EntityDeletionOrUpdateAdapter<NoteBookEntity> __deletionAdapterOfNoteBookEntity;

  private final EntityDeletionOrUpdateAdapter<NoteBookEntity> __updateAdapterOfNoteBookEntity;

  /**
   * The three SharedSQLiteStatement fields each cache one compiled statement that a method borrows
   * with acquire and must return with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByFolderType;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public NoteBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: a row that breaks a uniqueness rule on insert is replaced rather than
    // raising an error.
    this.__insertionAdapterOfNoteBookEntity = new EntityInsertionAdapter<NoteBookEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `NoteBook` (`folderId`,`folderName`,`noteTotalCount`,`createTime`,`modifyTime`,`bookId`,`type`,`status`,`folderType`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteBookEntity value) {
        // String columns are written as SQL NULL when their getter returns null; the int columns
        // go to bindLong with no null check.
        if (value.getFolderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFolderId());
        }
        if (value.getFolderName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderName());
        }
        // Slot numbers follow the column list in createQuery: 1 folderId, 2 folderName, 3
        // noteTotalCount, 4 createTime, 5 modifyTime, 6 bookId, 7 type, 8 status, 9 folderType;
        // changing one side without the other writes values into the wrong columns.
        stmt.bindLong(3, value.getNoteTotalCount());
        if (value.getCreateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreateTime());
        }
        if (value.getModifyTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModifyTime());
        }
        stmt.bindLong(6, value.getBookId());
        // type, status and folderType are bound as plain numbers; this class attaches no meaning
        // to their values.
        stmt.bindLong(7, value.getType());
        stmt.bindLong(8, value.getStatus());
        stmt.bindLong(9, value.getFolderType());
      }
    };
    // Deletes by folderId only; every other field of the passed entity is ignored.
    this.__deletionAdapterOfNoteBookEntity = new EntityDeletionOrUpdateAdapter<NoteBookEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `NoteBook` WHERE `folderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteBookEntity value) {
        if (value.getFolderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFolderId());
        }
      }
    };
    // UPDATE OR ABORT rewrites all nine columns of the row with a matching folderId and throws on
    // a constraint failure.
    this.__updateAdapterOfNoteBookEntity = new EntityDeletionOrUpdateAdapter<NoteBookEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `NoteBook` SET `folderId` = ?,`folderName` = ?,`noteTotalCount` = ?,`createTime` = ?,`modifyTime` = ?,`bookId` = ?,`type` = ?,`status` = ?,`folderType` = ? WHERE `folderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteBookEntity value) {
        if (value.getFolderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFolderId());
        }
        if (value.getFolderName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderName());
        }
        stmt.bindLong(3, value.getNoteTotalCount());
        if (value.getCreateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreateTime());
        }
        if (value.getModifyTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModifyTime());
        }
        stmt.bindLong(6, value.getBookId());
        stmt.bindLong(7, value.getType());
        stmt.bindLong(8, value.getStatus());
        stmt.bindLong(9, value.getFolderType());
        // Slot 10 feeds the WHERE clause the same folderId that slot 1 writes, so update never
        // changes a row's folderId; a folder with no stored row is left untouched, with no error.
        if (value.getFolderId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFolderId());
        }
      }
    };
    // No condition: removes every NoteBook row.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NoteBook";
        return _query;
      }
    };
    // folderType is the only placeholder, and deleteAllByFolderType rebinds it on each call before
    // running, so an earlier value never carries over.
    this.__preparedStmtOfDeleteAllByFolderType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NoteBook WHERE folderType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Runs against the notes table, not NoteBook: it removes notes rows whose folderId matches
        // and leaves the NoteBook row itself in place.
        final String _query = "DELETE FROM notes WHERE folderId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final NoteBookEntity... folder) {
    // Room's check that this blocking call is not made inside a suspending transaction; it runs
    // before any transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All vararg entities share one transaction, so if any one fails none of them stay; calling
      // with no arguments commits an empty transaction.
      __insertionAdapterOfNoteBookEntity.insert(folder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<NoteBookEntity> noteList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing rule as the varargs overload, over a list.
      __insertionAdapterOfNoteBookEntity.insert(noteList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final NoteBookEntity folderBean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The removed-row count from handle is dropped, so a folderId with no row is not reported.
      __deletionAdapterOfNoteBookEntity.handle(folderBean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final NoteBookEntity note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the update aborts on a constraint, the exception skips setTransactionSuccessful and
      // endTransaction rolls it back.
      __updateAdapterOfNoteBookEntity.handle(note);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement goes back even when the delete throws.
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
  public void deleteAllByFolderType(final int folderType) {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed and bound before beginTransaction, so binding happens outside the
    // transaction while the delete itself runs inside it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByFolderType.acquire();
    int _argIndex = 1;
    // The int widens to long for binding: folderType 2 binds 2L and removes every NoteBook row
    // whose folderType is 2.
    _stmt.bindLong(_argIndex, folderType);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByFolderType.release(_stmt);
    }
  }

  @Override
  public void delete(final String folderID) {
    __db.assertNotSuspendingTransaction();
    // Borrowed and released like the other shared statements; release in finally returns it even
    // if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null folderID binds NULL, and folderId = NULL is never true in SQL, so then no row is
    // deleted.
    if (folderID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folderID);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is ignored; zero matching notes rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<NoteBookEntity> getAll() {
    // Sorted descending by the stored modifyTime values, which this class writes and reads as
    // strings.
    final String _sql = "SELECT * FROM NoteBook ORDER BY modifyTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor and null means no cancellation signal, so this
    // method owns the live cursor and closes it in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the column order of SELECT * does not matter; a missing
      // column throws before any row is read.
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfNoteTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noteTotalCount");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      // Sized to the row count; an empty table yields an empty list, not null.
      final List<NoteBookEntity> _result = new ArrayList<NoteBookEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and stops after
      // the last.
      while (_cursor.moveToNext()) {
        final NoteBookEntity _item;
        // Each row gets a fresh entity from the no-argument constructor, filled through setters,
        // whereas LabelEntity takes its values in its constructor.
        _item = new NoteBookEntity();
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final int _tmpNoteTotalCount;
        // The five int columns are read with getInt and handed to their setters unchanged.
        _tmpNoteTotalCount = _cursor.getInt(_cursorIndexOfNoteTotalCount);
        _item.setNoteTotalCount(_tmpNoteTotalCount);
        final String _tmpCreateTime;
        // createTime and modifyTime stay strings end to end; nothing here parses them.
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpModifyTime;
        _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        // bookId is the column that getFolderByBookId and getFolderEmpty filter on.
        _item.setBookId(_tmpBookId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        // folderType here is the value that getAllByFolderType and deleteAllByFolderType compare
        // against.
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NoteBookEntity> getAllByFolderType(final int folderType) {
    // No ORDER BY, so row order is whatever SQLite returns, unlike getAll, getFolderByBookId and
    // getFolderEmpty, which sort by modifyTime.
    final String _sql = "SELECT * FROM NoteBook WHERE folderType = ?";
    // 1 is the number of placeholders; it must match the ? count in the SQL for binding slot 1 to
    // be valid.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int folderType is bound as a long; for folderType 3 only rows with folderType 3 come
    // back.
    _statement.bindLong(_argIndex, folderType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfNoteTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noteTotalCount");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      final List<NoteBookEntity> _result = new ArrayList<NoteBookEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NoteBookEntity _item;
        _item = new NoteBookEntity();
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final int _tmpNoteTotalCount;
        _tmpNoteTotalCount = _cursor.getInt(_cursorIndexOfNoteTotalCount);
        _item.setNoteTotalCount(_tmpNoteTotalCount);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpModifyTime;
        _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // release returns the query object to Room's pool, so _statement must not be touched after
      // this line.
      _statement.release();
    }
  }

  @Override
  public List<NoteBookEntity> getFolder(final String folderID) {
    // Returns a list rather than a single entity; no match gives an empty list.
    final String _sql = "SELECT * FROM NoteBook WHERE folderId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null folderID binds NULL, which folderId = NULL never matches, so the result is then
    // empty.
    if (folderID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfNoteTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noteTotalCount");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      final List<NoteBookEntity> _result = new ArrayList<NoteBookEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NoteBookEntity _item;
        _item = new NoteBookEntity();
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final int _tmpNoteTotalCount;
        _tmpNoteTotalCount = _cursor.getInt(_cursorIndexOfNoteTotalCount);
        _item.setNoteTotalCount(_tmpNoteTotalCount);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpModifyTime;
        _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NoteBookEntity> getFolderByBookId(final int labelId) {
    // The labelId argument is compared with the bookId column; the missing spaces around * are
    // still valid SQL.
    final String _sql = "SELECT*FROM NoteBook WHERE bookId=? ORDER BY modifyTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // For labelId 7 this binds 7L and returns the folders whose bookId is 7, highest modifyTime
    // value first.
    _statement.bindLong(_argIndex, labelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfNoteTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noteTotalCount");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      final List<NoteBookEntity> _result = new ArrayList<NoteBookEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NoteBookEntity _item;
        _item = new NoteBookEntity();
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final int _tmpNoteTotalCount;
        _tmpNoteTotalCount = _cursor.getInt(_cursorIndexOfNoteTotalCount);
        _item.setNoteTotalCount(_tmpNoteTotalCount);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpModifyTime;
        _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NoteBookEntity> getFolderEmpty() {
    // The bookId value -1 is fixed in the SQL, so there is no placeholder and acquire gets 0
    // arguments.
    final String _sql = "SELECT * FROM NoteBook WHERE bookId = -1 ORDER BY modifyTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfNoteTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "noteTotalCount");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "folderType");
      final List<NoteBookEntity> _result = new ArrayList<NoteBookEntity>(_cursor.getCount());
      // The loop body matches the other read methods field for field, so a column added to
      // NoteBook has to be mapped in all five.
      while (_cursor.moveToNext()) {
        final NoteBookEntity _item;
        _item = new NoteBookEntity();
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final int _tmpNoteTotalCount;
        _tmpNoteTotalCount = _cursor.getInt(_cursorIndexOfNoteTotalCount);
        _item.setNoteTotalCount(_tmpNoteTotalCount);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpModifyTime;
        _tmpModifyTime = _cursor.getString(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpFolderType;
        _tmpFolderType = _cursor.getInt(_cursorIndexOfFolderType);
        _item.setFolderType(_tmpFolderType);
        _result.add(_item);
      }
      // With no rows whose bookId is -1, the list comes back empty.
      return _result;
    } finally {
      // Runs whether mapping finished or threw, so neither the cursor nor the pooled query is left
      // held.
      _cursor.close();
      _statement.release();
    }
  }
}
