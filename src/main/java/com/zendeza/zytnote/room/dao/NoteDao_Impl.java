/*
 * Maps NoteEntity objects to and from rows of the SQLite table notes through Room, so callers
 * handle plain Java objects while the table holds only text and numbers. The constructor builds
 * three entity adapters and three shared delete statements against one RoomDatabase, and each
 * write method runs one of them inside its own transaction, which commits only after the statement
 * finishes. Each read method binds its arguments to a pooled RoomSQLiteQuery, walks the resulting
 * cursor and rebuilds entities with the same two converter objects the writes use, so a field's
 * encoding and decoding must stay paired. The direct read methods close their cursor and release
 * their query in a finally block; the paging method instead hands its query to a data-source
 * factory.
 */
package com.zendeza.zytnote.room.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zendeza.zytnote.model.CloudSyncConverter;
import com.zendeza.zytnote.room.AiWriteTypeConverters;
import com.zendeza.zytnote.room.bean.NoteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements NoteDao with one fixed eighteen-column mapping that is spelled out again in every
 * writer and reader. Adding or renaming a column means changing the insert SQL, the update SQL,
 * both bind methods and each of the eleven row-to-entity blocks; a block left unchanged fails in
 * getColumnIndexOrThrow or silently drops the field.
 */
@SuppressWarnings("unchecked")
public final class NoteDao_Impl implements NoteDao {
  /**
   * One converter instance serves the bind methods and every row reader for the dot-file, label,
   * record-file, image, background and inserted-picture fields. Each write encoding below has a
   * matching read call, so a change to a format must be made on both sides.
   */
  private final AiWriteTypeConverters __aiWriteTypeConverters = new AiWriteTypeConverters();

  /**
   * Turns syncData into the text stored in column 16 and parses that text back when a row is read.
   */
  private final CloudSyncConverter __cloudSyncConverter = new CloudSyncConverter();

  /**
   * Database that every adapter and shared statement is bound to. It also supplies the begin,
   * mark-successful and end transaction calls that wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Built once; supplies the INSERT OR REPLACE statement and binds all eighteen columns from an
   * entity, for both single and list inserts.
   */
  private final EntityInsertionAdapter<NoteEntity> __insertionAdapterOfNoteEntity;

  /**
   * Deletes by noteId alone; every other field of the entity passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<NoteEntity> __deletionAdapterOfNoteEntity;

  /**
   * Rewrites every column of the row whose noteId equals the entity's own noteId.
   */
  private final EntityDeletionOrUpdateAdapter<NoteEntity> __updateAdapterOfNoteEntity;

  /**
   * Reused statement for deleting one row by a noteId string, so callers do not need a full
   * entity.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reused parameterless statement that removes rows by a fixed condition on type.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByNoteType;

  /**
   * Reused parameterless statement that empties the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Creates every write helper up front. The SQL strings are only returned from createQuery, which
   * the Room base classes call when a statement is first needed, so nothing touches the database
   * while this constructor runs.
   */
  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteEntity = new EntityInsertionAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with a uniqueness constraint of notes is removed and
        // the new row is written in its place, so inserting an entity whose key already exists
        // overwrites the whole stored note instead of throwing. The eighteen placeholders map by
        // position to bind indexes 1 to 18, in the order the columns are listed.
        return "INSERT OR REPLACE INTO `notes` (`noteId`,`noteName`,`type`,`createTime`,`modifyTime`,`dotFiles`,`label`,`recordFiles`,`imageFiles`,`newimageFiles`,`folderId`,`pageId`,`noteBg`,`bookId`,`folderName`,`syncData`,`cloudState`,`insertPicture`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
        if (value.getNoteName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNoteName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        // Both timestamps are primitive longs, so they can never be null and are bound directly.
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getModifyTime());
        final String _tmp;
        // Each converted field follows the same two steps: encode to a String, then bind NULL when
        // the converter returned null. A converter can therefore store no value simply by
        // returning null, and the reader hands that null back to the matching revert call.
        _tmp = __aiWriteTypeConverters.convertFileBean(value.getDotFiles());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        // The label value is stored as one text cell; readers rebuild it with revertLabelList.
        _tmp_1 = __aiWriteTypeConverters.convertLabelList(value.getLabel());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2;
        // Record files use convertFileList, whose counterpart on read is revertFileList, not the
        // dot-file converter.
        _tmp_2 = __aiWriteTypeConverters.convertFileList(value.getRecordFiles());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __aiWriteTypeConverters.convertImagesBean(value.getImageFiles());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        final String _tmp_4;
        // newimageFiles goes through the same converter as imageFiles, so both columns share one
        // text format and revertImagesBean decodes either.
        _tmp_4 = __aiWriteTypeConverters.convertImagesBean(value.getNewimageFiles());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFolderId());
        }
        // pageId is a boxed Integer; null is stored as SQL NULL, and the readers check isNull so
        // it comes back as null rather than 0.
        if (value.getPageId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getPageId());
        }
        final String _tmp_5;
        // The background value is encoded to text here; readers pass the stored text to the
        // converter of the same name to rebuild it.
        _tmp_5 = __aiWriteTypeConverters.convertNoteBg(value.getNoteBg());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        // bookId is a primitive int widened to long for bindLong, so 42 is bound as 42L; no null
        // case exists.
        stmt.bindLong(14, value.getBookId());
        if (value.getFolderName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFolderName());
        }
        final String _tmp_6;
        // syncData uses the separate CloudSyncConverter rather than the shared converter, so its
        // format is owned by that class.
        _tmp_6 = __cloudSyncConverter.storeCloudSyncsToString(value.getSyncData());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_6);
        }
        // cloudState is a primitive int and is bound directly, widened to long.
        stmt.bindLong(17, value.getCloudState());
        final String _tmp_7;
        // The inserted-picture value is the last of the eighteen columns and is read back with
        // revertInsertPicture.
        _tmp_7 = __aiWriteTypeConverters.convertInsertPicture(value.getInsertPicture());
        if (_tmp_7 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_7);
        }
      }
    };
    // Delete adapter: handle and handleMultiple bind each entity's noteId to this statement and
    // execute it once per entity.
    this.__deletionAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // With a null noteId the condition becomes noteId = NULL, which SQL never treats as true,
        // so deleting an entity that has no id removes nothing and reports zero rows.
        return "DELETE FROM `notes` WHERE `noteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        // Only parameter 1 exists here; no other getter of the entity is called.
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
      }
    };
    // Update adapter: same field encodings as the insert binder, plus a nineteenth parameter for
    // the WHERE clause.
    this.__updateAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement with an exception; since the
        // update methods here start their own transaction, that exception leaves it unmarked and
        // it is rolled back. Nineteen placeholders: the first eighteen set columns, the last
        // selects the row.
        return "UPDATE OR ABORT `notes` SET `noteId` = ?,`noteName` = ?,`type` = ?,`createTime` = ?,`modifyTime` = ?,`dotFiles` = ?,`label` = ?,`recordFiles` = ?,`imageFiles` = ?,`newimageFiles` = ?,`folderId` = ?,`pageId` = ?,`noteBg` = ?,`bookId` = ?,`folderName` = ?,`syncData` = ?,`cloudState` = ?,`insertPicture` = ? WHERE `noteId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        // Indexes 1 to 18 mirror the insert binder one for one, so the two binders must be kept
        // identical when a field's encoding changes.
        if (value.getNoteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNoteId());
        }
        if (value.getNoteName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNoteName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        stmt.bindLong(4, value.getCreateTime());
        stmt.bindLong(5, value.getModifyTime());
        final String _tmp;
        _tmp = __aiWriteTypeConverters.convertFileBean(value.getDotFiles());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __aiWriteTypeConverters.convertLabelList(value.getLabel());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __aiWriteTypeConverters.convertFileList(value.getRecordFiles());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __aiWriteTypeConverters.convertImagesBean(value.getImageFiles());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __aiWriteTypeConverters.convertImagesBean(value.getNewimageFiles());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFolderId());
        }
        if (value.getPageId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getPageId());
        }
        final String _tmp_5;
        _tmp_5 = __aiWriteTypeConverters.convertNoteBg(value.getNoteBg());
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_5);
        }
        stmt.bindLong(14, value.getBookId());
        if (value.getFolderName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFolderName());
        }
        final String _tmp_6;
        _tmp_6 = __cloudSyncConverter.storeCloudSyncsToString(value.getSyncData());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_6);
        }
        stmt.bindLong(17, value.getCloudState());
        final String _tmp_7;
        _tmp_7 = __aiWriteTypeConverters.convertInsertPicture(value.getInsertPicture());
        if (_tmp_7 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_7);
        }
        // Parameter 19 repeats the entity's noteId as the WHERE value. The row is therefore found
        // by the entity's own id, and the SET of noteId writes back the same value; an entity with
        // no matching row updates zero rows without any error.
        if (value.getNoteId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNoteId());
        }
      }
    };
    // Shared single-parameter delete used by delete(String); acquire and release must be paired
    // around each use.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notes WHERE noteId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByNoteType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The condition uses literals and no placeholders, so the statement is executed without
        // binding anything. It removes rows whose type equals 0 or 1 as SQLite compares those
        // values, and leaves all other rows.
        final String _query = "DELETE FROM notes WHERE type = 0 OR type = 1 ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of notes is removed in one statement.
        final String _query = "DELETE FROM notes";
        return _query;
      }
    };
  }

  /**
   * Writes one entity in its own transaction. If converting or binding throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back, so the table is left as it
   * was.
   */
  @Override
  public void insert(final NoteEntity noteEntity) {
    // Room's guard that fails fast when this blocking call is made inside a coroutine-based
    // transaction; each method here runs it before touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Acquires the insert statement, binds the entity and executes it; an existing row with the
      // same key is replaced as described in createQuery.
      __insertionAdapterOfNoteEntity.insert(noteEntity);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally always ends the transaction: it commits only if
      // setTransactionSuccessful ran, otherwise it rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, so it is all or nothing. For example, with three
   * notes where converting the third throws, the first two are rolled back as well. An empty list
   * opens and commits a transaction that changes nothing.
   */
  @Override
  public void insert(final List<NoteEntity> notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element reuses the same prepared insert statement, rebinding it per entity; two
      // entries with the same key leave only the last one stored, because of OR REPLACE.
      __insertionAdapterOfNoteEntity.insert(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by the entity's noteId in its own transaction. The row count from handle is discarded,
   * so the caller cannot tell whether a row existed.
   */
  @Override
  public void delete(final NoteEntity noteEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNoteEntity.handle(noteEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every listed entity in one transaction and returns the total rows removed. Example:
   * three entities, one of which is no longer stored, returns 2; a list holding the same id twice
   * counts that row only once, since the second delete finds nothing.
   */
  @Override
  public int delete(final List<NoteEntity> notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple rebinds and executes the delete statement once per entity and sums the
      // affected row counts.
      int _result = __deletionAdapterOfNoteEntity.handleMultiple(notes);
      __db.setTransactionSuccessful();
      // The count is returned from inside try, but the finally block still runs first and commits
      // the transaction.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites all columns of the row matched by noteId. The affected-row count is discarded, so
   * updating an entity that is not stored completes silently with no change.
   */
  @Override
  public void update(final NoteEntity noteEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the nineteen parameters and executes UPDATE OR ABORT; a constraint failure
      // throws and the transaction below rolls back.
      __updateAdapterOfNoteEntity.handle(noteEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by id without needing an entity. A null id binds NULL, which matches no row, so
   * nothing is removed.
   */
  @Override
  public void delete(final String noteId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement when it is free, or a fresh one otherwise;
    // arguments are bound before the transaction starts.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (noteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, noteId);
    }
    __db.beginTransaction();
    try {
      // The count of removed rows that executeUpdateDelete returns is not passed on, so the method
      // cannot report whether the id existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, and in finally, so the shared statement returns to its
      // slot even when execution throws; skipping it would leave the slot taken and make later
      // calls compile new statements.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Runs the fixed type condition in its own transaction; it takes no arguments and reports no row
   * count.
   */
  @Override
  public void deleteByNoteType() {
    __db.assertNotSuspendingTransaction();
    // No bind step is needed, because the shared statement's SQL has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNoteType.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByNoteType.release(_stmt);
    }
  }

  /**
   * Empties the table inside a transaction and releases the shared statement afterwards; the
   * number of removed rows is not reported.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
   * Returns at most one entity for the given pair, or null when none matches. Both arguments are
   * bound as text, and a null argument binds NULL, which matches no row, so the result is then
   * null.
   */
  @Override
  public NoteEntity getNote(final String pageId, final String folderId) {
    // No ORDER BY, so when several rows share this pageId and folderId, which one comes first
    // depends on how SQLite scans the table.
    final String _sql = "SELECT * FROM notes WHERE pageId = ? And folderId=?";
    // The argument count, 2, must equal the number of placeholders; the pooled query object is
    // returned to Room's pool by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pageId);
    }
    _argIndex = 2;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    // The guard runs after binding but before the cursor is opened, so a misuse fails without
    // starting a query.
    __db.assertNotSuspendingTransaction();
    // Opens the cursor for the bound query; false asks for the cursor as it comes back from the
    // database, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, so per-row reads use plain indexes and the
      // order of columns in SELECT * does not matter. A missing column makes getColumnIndexOrThrow
      // throw here instead of producing partly filled entities.
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      final NoteEntity _result;
      // moveToFirst returns false on an empty cursor, which leads to the null result; only the
      // first row is ever read.
      if(_cursor.moveToFirst()) {
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        // The entity is created with its noteId and every other field is filled in by setters
        // afterwards.
        _result = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _result.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _result.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        // getString gives null for a NULL column on SQLite cursors, so a column written as NULL
        // reaches the revert converter as null.
        _result.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _result.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _result.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _result.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _result.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _result.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        // getInt cannot signal NULL, so isNull is checked first; this keeps a stored NULL pageId
        // as null instead of turning it into 0.
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _result.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        // The stored background text is passed to the converter of the same name, which rebuilds
        // the value that setNoteBg takes.
        _result.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        // bookId and cloudState are read straight into primitive ints, with no null handling,
        // matching how they were written.
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _result.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _result.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        // syncData is decoded by CloudSyncConverter, the same object that encoded it on write.
        _result.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _result.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _result.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
      } else {
        // The null result for no match is still returned through the finally block, which closes
        // the cursor.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query matters: release can hand the query object
      // to another caller, so nothing here may use it afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the most recently modified note as a list of zero or one element. Example: modifyTime
   * values 100, 250 and 250 yield one of the two 250 rows; the query does not say which.
   */
  @Override
  public List<NoteEntity> getLastNote() {
    final String _sql = "SELECT * FROM notes ORDER BY modifyTime desc limit 1";
    // Zero arguments, because the SQL has no placeholders; the query object still comes from the
    // pool and is released below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      // The list is sized to the cursor's row count up front, so adding rows never has to grow it.
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row; on an empty cursor
      // the loop never runs and an empty list, not null, is returned.
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        // Each rebuilt entity is added in cursor order, so the list keeps the order the SQL
        // produced.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose noteId equals the argument, as a list; a null argument binds NULL and
   * yields an empty list.
   */
  @Override
  public List<NoteEntity> getNote(final String noteId) {
    // No ORDER BY; when the id is unique the list has zero or one element.
    final String _sql = "SELECT * FROM notes WHERE noteId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (noteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteId);
    }
    __db.assertNotSuspendingTransaction();
    // Same cursor handling as getNote above: one pass, then close and release in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the whole table, most recently modified first; rows with equal modifyTime have no
   * fixed order between them.
   */
  @Override
  public List<NoteEntity> getNotes() {
    final String _sql = "SELECT * FROM notes ORDER BY modifyTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      // Presized like the other list readers; a large table is loaded fully into memory here,
      // unlike the paged variant below.
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a paging factory over the same newest-first query as getNotes. The query object is
   * acquired once here and shared by every data source the factory creates.
   */
  @Override
  public DataSource.Factory<Integer, NoteEntity> getNotesAsDataSource() {
    final String _sql = "SELECT * FROM notes ORDER BY modifyTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each call to create makes a new data source; the paging library calls it again after the
    // previous source is invalidated.
    return new DataSource.Factory<Integer, NoteEntity>() {
      @Override
      public LimitOffsetDataSource<NoteEntity> create() {
        // LimitOffsetDataSource loads pages by adding LIMIT and OFFSET to the query and watches
        // the table named notes, so any write through this DAO to notes invalidates the current
        // source and forces a fresh one. The false argument is the in-transaction flag, so
        // counting and page loading are not wrapped in one transaction.
        return new LimitOffsetDataSource<NoteEntity>(__db, _statement, false, "notes") {
          @Override
          protected List<NoteEntity> convertRows(final Cursor _cursor) {
            final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
            final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
            final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
            final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
            final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
            final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
            final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
            final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
            final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
            // Sized by the page's row count, which is at most the page size requested by the
            // paging library.
            final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final NoteEntity _item;
              final String _tmpNoteId;
              _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
              _item = new NoteEntity(_tmpNoteId);
              final String _tmpNoteName;
              _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
              _item.setNoteName(_tmpNoteName);
              final String _tmpType;
              _tmpType = _cursor.getString(_cursorIndexOfType);
              _item.setType(_tmpType);
              final long _tmpCreateTime;
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
              _item.setCreateTime(_tmpCreateTime);
              final long _tmpModifyTime;
              _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
              _item.setModifyTime(_tmpModifyTime);
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfDotFiles);
              _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
              _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
              _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
              _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
              _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
              final String _tmpFolderId;
              _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
              _item.setFolderId(_tmpFolderId);
              final Integer _tmpPageId;
              if (_cursor.isNull(_cursorIndexOfPageId)) {
                _tmpPageId = null;
              } else {
                _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
              }
              _item.setPageId(_tmpPageId);
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
              _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
              final int _tmpBookId;
              _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
              _item.setBookId(_tmpBookId);
              final String _tmpFolderName;
              _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
              _item.setFolderName(_tmpFolderName);
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
              _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
              final int _tmpCloudState;
              _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
              _item.setCloudState(_tmpCloudState);
              final String _tmp_7;
              _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
              _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
              _result.add(_item);
            }
            // The returned list is one page in modifyTime-descending order; the paging library
            // joins pages by offset.
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns notes whose type equals the given string, newest first. The argument is bound as text;
   * a null argument matches nothing and the list is empty.
   */
  @Override
  public List<NoteEntity> getNoteType(final String type) {
    // Ordering by modifyTime desc puts the most recently changed note of that type first.
    final String _sql = "SELECT * FROM notes WHERE type =? ORDER BY modifyTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    // Same single-pass read as the other list methods, closed and released in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all notes of one folder in no defined order, since the SQL has no ORDER BY; a null
   * folderId binds NULL and matches no row.
   */
  @Override
  public List<NoteEntity> getNotesByFolderId(final String folderId) {
    // Its SQL matches getNoteByFolderIdNoSort's exactly, so both give the same rows for the same
    // data.
    final String _sql = "SELECT * FROM notes WHERE folderId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      // Presized list; an empty folder yields an empty list rather than null.
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a folder's notes by pageId, highest first. SQLite sorts NULL as smallest, so with
   * pageIds 3, null and 7 the order is 7, 3, null.
   */
  @Override
  public List<NoteEntity> getNoteByFolderId(final String folderId) {
    // Sorting is numeric only where pageId was stored as an integer, as the bind methods do; rows
    // with equal pageId have no fixed order among themselves.
    final String _sql = "SELECT * FROM notes WHERE folderId = ? ORDER BY pageId desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    __db.assertNotSuspendingTransaction();
    // Same cursor handling as the other readers; the bound folderId is the only argument.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a folder's notes most recently modified first; unlike getNoteByFolderId, pageId plays
   * no part in the order.
   */
  @Override
  public List<NoteEntity> getNoteByFolderIdTime(final String folderId) {
    // With modifyTime values 10, 30 and 20 the rows come back as 30, 20, 10.
    final String _sql = "SELECT * FROM notes WHERE folderId = ? ORDER BY modifyTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    __db.assertNotSuspendingTransaction();
    // Cursor read and cleanup are the same as in the other folder queries.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a folder's notes with no ORDER BY, so the order depends on how SQLite scans the table;
   * a null folderId gives an empty list.
   */
  @Override
  public List<NoteEntity> getNoteByFolderIdNoSort(final String folderId) {
    // Same SQL text as getNotesByFolderId, so both methods read the same rows.
    final String _sql = "SELECT * FROM notes WHERE folderId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    __db.assertNotSuspendingTransaction();
    // Reads in the same single pass as the other readers, then closes the cursor and releases the
    // query in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a folder's notes by pageId, lowest first. NULL counts as smallest in SQLite, so
   * pageIds 3, null and 7 come back as null, 3, 7, the reverse of getNoteByFolderId.
   */
  @Override
  public List<NoteEntity> getNotesByFolderIdPageIdAsc(final String folderId) {
    // Rows with equal pageId have no fixed order among themselves, since pageId is the only sort
    // key.
    final String _sql = "SELECT * FROM notes WHERE folderId = ? ORDER BY pageId asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    __db.assertNotSuspendingTransaction();
    // Opens the cursor after binding and the guard, as in every other reader here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfNoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "noteName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfDotFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "dotFiles");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfRecordFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFiles");
      final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFiles");
      final int _cursorIndexOfNewimageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "newimageFiles");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfNoteBg = CursorUtil.getColumnIndexOrThrow(_cursor, "noteBg");
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfSyncData = CursorUtil.getColumnIndexOrThrow(_cursor, "syncData");
      final int _cursorIndexOfCloudState = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudState");
      final int _cursorIndexOfInsertPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "insertPicture");
      // Presized list filled in ascending pageId order; an empty folder gives an empty list.
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item = new NoteEntity(_tmpNoteId);
        final String _tmpNoteName;
        _tmpNoteName = _cursor.getString(_cursorIndexOfNoteName);
        _item.setNoteName(_tmpNoteName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDotFiles);
        _item.setDotFiles(__aiWriteTypeConverters.revertFileBean(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLabel);
        _item.setLabel(__aiWriteTypeConverters.revertLabelList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordFiles);
        _item.setRecordFiles(__aiWriteTypeConverters.revertFileList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfImageFiles);
        _item.setImageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfNewimageFiles);
        _item.setNewimageFiles(__aiWriteTypeConverters.revertImagesBean(_tmp_4));
        final String _tmpFolderId;
        _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        _item.setFolderId(_tmpFolderId);
        final Integer _tmpPageId;
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getInt(_cursorIndexOfPageId);
        }
        _item.setPageId(_tmpPageId);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfNoteBg);
        _item.setNoteBg(__aiWriteTypeConverters.convertNoteBg(_tmp_5));
        final int _tmpBookId;
        _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpFolderName;
        _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        _item.setFolderName(_tmpFolderName);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfSyncData);
        _item.setSyncData(__cloudSyncConverter.getCloudSyncsFromString(_tmp_6));
        final int _tmpCloudState;
        _tmpCloudState = _cursor.getInt(_cursorIndexOfCloudState);
        _item.setCloudState(_tmpCloudState);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfInsertPicture);
        _item.setInsertPicture(__aiWriteTypeConverters.revertInsertPicture(_tmp_7));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup mirrors every other direct reader: close the cursor first, then return the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }
}
