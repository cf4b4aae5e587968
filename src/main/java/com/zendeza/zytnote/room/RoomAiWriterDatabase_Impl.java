/*
 * Creates the SQLite schema on a new file and checks an existing file against the expected
 * columns. It also drops or empties every table and hands out one DAO of each kind per database
 * object. Room calls createOpenHelper, whose RoomOpenHelper delegate runs create, migrate,
 * validate and open in turn. TABLES is shared by dropping, clearing and the invalidation tracker.
 * A new table must therefore appear in its CREATE statement, in TABLES and in the expected
 * TableInfo list, with the version and identity hash raised together.
 */
package com.zendeza.zytnote.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zendeza.zytnote.room.dao.NoteBookDao;
import com.zendeza.zytnote.room.dao.NoteBookDao_Impl;
import com.zendeza.zytnote.room.dao.UploadTaskDao;
import com.zendeza.zytnote.room.dao.UploadTaskDao_Impl;
import com.zendeza.zytnote.room.dao.NoteDao;
import com.zendeza.zytnote.room.dao.NoteDao_Impl;
import com.zendeza.zytnote.room.dao.RecognizeDao;
import com.zendeza.zytnote.room.dao.RecognizeDao_Impl;
import com.zendeza.zytnote.room.dao.PenDao;
import com.zendeza.zytnote.room.dao.PenDao_Impl;
import com.zendeza.zytnote.room.dao.UserDao;
import com.zendeza.zytnote.room.dao.UserDao_Impl;
import com.zendeza.zytnote.room.dao.LabelDao;
import com.zendeza.zytnote.room.dao.LabelDao_Impl;
import com.zendeza.zytnote.room.dao.RecognizeLanguageDao;
import com.zendeza.zytnote.room.dao.RecognizeLanguageDao_Impl;
import com.zendeza.zytnote.room.dao.PenAttributeDao;
import com.zendeza.zytnote.room.dao.PenAttributeDao_Impl;
import com.zendeza.zytnote.room.dao.ServerQueueDao;
import com.zendeza.zytnote.room.dao.ServerQueueDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * What room-compiler would generate for RoomAiWriterDatabase, written by hand against room-runtime
 * 2.3.0: the version-34 schema of the ten entities, the invalidation tracker over their tables, and
 * the DAO getters that hand out the given *_Impl classes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomAiWriterDatabase_Impl extends RoomAiWriterDatabase {
  // Each name is spliced into SQL in backticks and watched by the tracker, so it must match its
  // CREATE statement exactly. A table left out here is neither dropped, cleared nor reported to
  // observers.
  private static final String[] TABLES = {"NoteBook", "notes", "upload_task", "RecognizeEntity", "PenEntity", "UserEntity", "labels", "recognizeLanguage", "penAttributeEntity", "serverQueue"};

  // Each DAO field starts null and is filled at most once by its getter. Because it is volatile, a
  // thread that reads it outside the lock sees a finished object.
  private volatile NoteBookDao _bookDao;
  private volatile UploadTaskDao _uploadTaskDao;
  private volatile NoteDao _noteDao;
  private volatile RecognizeDao _recognizeDao;
  private volatile PenDao _penDao;
  private volatile UserDao _userDao;
  private volatile LabelDao _labelDao;
  private volatile RecognizeLanguageDao _recognizeLanguageDao;
  private volatile PenAttributeDao _penAttributeDao;
  private volatile ServerQueueDao _serverQueueDao;

  // The returned helper opens the file only when a database is first requested from it.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 34 is the schema version. When the file holds another version, RoomOpenHelper runs the
    // configured migrations or, if destructive migration is allowed, calls dropAllTables then
    // createAllTables. The trailing strings are the identity hash it checks against
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(34) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Any column change here must be mirrored in onValidateSchema, or the next open fails
        // validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NoteBook` (`folderId` TEXT NOT NULL, `folderName` TEXT, `noteTotalCount` INTEGER NOT NULL, `createTime` TEXT, `modifyTime` TEXT, `bookId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `folderType` INTEGER NOT NULL, PRIMARY KEY(`folderId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`noteId` TEXT NOT NULL, `noteName` TEXT, `type` TEXT, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `dotFiles` TEXT, `label` TEXT, `recordFiles` TEXT, `imageFiles` TEXT, `newimageFiles` TEXT, `folderId` TEXT, `pageId` INTEGER, `noteBg` TEXT, `bookId` INTEGER NOT NULL, `folderName` TEXT, `syncData` TEXT, `cloudState` INTEGER NOT NULL, `insertPicture` TEXT, PRIMARY KEY(`noteId`))");
        // `index` is quoted because INDEX is an SQL keyword. With AUTOINCREMENT, if the highest
        // _id ever used is 7, the next insert gets 8 even after clearAllTables, because DELETE
        // does not reset the sqlite_sequence counter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_task` (`noteId` TEXT NOT NULL, `fileType` INTEGER NOT NULL, `index` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `fileId` TEXT NOT NULL, `userId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `imagePosition` TEXT, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecognizeEntity` (`noteId` TEXT NOT NULL, `language` TEXT, `languageId` TEXT NOT NULL, `recognizeResult` TEXT, `modifyTime` INTEGER, `isNeedUpload` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PenEntity` (`penId` TEXT NOT NULL, `name` TEXT, `macAddress` TEXT, PRIMARY KEY(`penId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`uid` TEXT NOT NULL, `accessToken` TEXT, `expireTime` TEXT, `refreshToken` TEXT, `phoneNum` TEXT, `password` TEXT, `unionid` TEXT, `openid` TEXT, `nickname` TEXT, `nickImage` TEXT, `email` TEXT, `mapType` TEXT, `showOrder` TEXT, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `labels` (`id` TEXT NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recognizeLanguage` (`id` TEXT NOT NULL, `lanEn` TEXT, `languageEn` TEXT, `languageZh` TEXT, `languageTc` TEXT, `size` TEXT, `sort` INTEGER NOT NULL, `sortEn` INTEGER NOT NULL, `url` TEXT, `status` INTEGER NOT NULL, `selectStatus` INTEGER NOT NULL, `downloadProcess` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `penAttributeEntity` (`userId` TEXT NOT NULL, `penWidth` REAL NOT NULL, `penWidthIndex` INTEGER NOT NULL, `penColorIndex` INTEGER NOT NULL, `markColorIndex` INTEGER NOT NULL, `noteBgIndex` INTEGER NOT NULL, `penColorHex` TEXT NOT NULL, `markColorHex` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        // The columns without NOT NULL here are exactly those marked notNull false in
        // onValidateSchema; the two lists must agree.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `serverQueue` (`serverId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `operateId` TEXT NOT NULL, `operateType` INTEGER NOT NULL, `noteType` INTEGER NOT NULL, `operateDetail` INTEGER NOT NULL, `editName` TEXT NOT NULL, `labelList` TEXT, `noteBgId` TEXT NOT NULL, `imagePosition` TEXT NOT NULL, `userID` TEXT NOT NULL, `modifyTime` TEXT NOT NULL, `failureTag` INTEGER NOT NULL, `failuresCount` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `pageId` INTEGER, `recordId` TEXT NOT NULL, `noteList` TEXT, `folderId` TEXT, `bookIdList` TEXT, `noteEditList` TEXT, `status` INTEGER NOT NULL, `folderType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This must equal the hash given to RoomOpenHelper, or opening an existing file fails the
        // integrity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ai-writer-34')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping a table also removes its sqlite_sequence entry, so AUTOINCREMENT ids start
        // again once createAllTables runs.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // mCallbacks holds the builder's callbacks and may be null. Each callback hears of the
        // destructive migration after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, so a callback can seed rows into tables that
        // already exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open handle and the invalidation tracker are set up before any user onOpen callback
        // runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS content-sync triggers before migrations alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // column(name, type, notNull, key position): position 1 marks the single-column key and 0
        // any other column. In upload_task, _id is the fourth column but has position 1.
        final TableInfo[] _expected = {
          table("NoteBook",
              column("folderId", "TEXT", true, 1),
              column("folderName", "TEXT", false, 0),
              column("noteTotalCount", "INTEGER", true, 0),
              column("createTime", "TEXT", false, 0),
              column("modifyTime", "TEXT", false, 0),
              column("bookId", "INTEGER", true, 0),
              column("type", "INTEGER", true, 0),
              column("status", "INTEGER", true, 0),
              column("folderType", "INTEGER", true, 0)),
          table("notes",
              column("noteId", "TEXT", true, 1),
              column("noteName", "TEXT", false, 0),
              column("type", "TEXT", false, 0),
              column("createTime", "INTEGER", true, 0),
              column("modifyTime", "INTEGER", true, 0),
              column("dotFiles", "TEXT", false, 0),
              column("label", "TEXT", false, 0),
              column("recordFiles", "TEXT", false, 0),
              column("imageFiles", "TEXT", false, 0),
              column("newimageFiles", "TEXT", false, 0),
              column("folderId", "TEXT", false, 0),
              column("pageId", "INTEGER", false, 0),
              column("noteBg", "TEXT", false, 0),
              column("bookId", "INTEGER", true, 0),
              column("folderName", "TEXT", false, 0),
              column("syncData", "TEXT", false, 0),
              column("cloudState", "INTEGER", true, 0),
              column("insertPicture", "TEXT", false, 0)),
          table("upload_task",
              column("noteId", "TEXT", true, 0),
              column("fileType", "INTEGER", true, 0),
              column("index", "INTEGER", true, 0),
              column("_id", "INTEGER", true, 1),
              column("bookId", "INTEGER", true, 0),
              column("fileId", "TEXT", true, 0),
              column("userId", "TEXT", true, 0),
              column("fileName", "TEXT", true, 0),
              column("filePath", "TEXT", true, 0),
              column("imagePosition", "TEXT", false, 0),
              column("time", "INTEGER", true, 0)),
          table("RecognizeEntity",
              column("noteId", "TEXT", true, 1),
              column("language", "TEXT", false, 0),
              column("languageId", "TEXT", true, 0),
              column("recognizeResult", "TEXT", false, 0),
              column("modifyTime", "INTEGER", false, 0),
              column("isNeedUpload", "INTEGER", true, 0)),
          table("PenEntity",
              column("penId", "TEXT", true, 1),
              column("name", "TEXT", false, 0),
              column("macAddress", "TEXT", false, 0)),
          table("UserEntity",
              column("uid", "TEXT", true, 1),
              column("accessToken", "TEXT", false, 0),
              column("expireTime", "TEXT", false, 0),
              column("refreshToken", "TEXT", false, 0),
              column("phoneNum", "TEXT", false, 0),
              column("password", "TEXT", false, 0),
              column("unionid", "TEXT", false, 0),
              column("openid", "TEXT", false, 0),
              column("nickname", "TEXT", false, 0),
              column("nickImage", "TEXT", false, 0),
              column("email", "TEXT", false, 0),
              column("mapType", "TEXT", false, 0),
              column("showOrder", "TEXT", false, 0)),
          table("labels",
              column("id", "TEXT", true, 1),
              column("content", "TEXT", true, 0)),
          table("recognizeLanguage",
              column("id", "TEXT", true, 1),
              column("lanEn", "TEXT", false, 0),
              column("languageEn", "TEXT", false, 0),
              column("languageZh", "TEXT", false, 0),
              column("languageTc", "TEXT", false, 0),
              column("size", "TEXT", false, 0),
              column("sort", "INTEGER", true, 0),
              column("sortEn", "INTEGER", true, 0),
              column("url", "TEXT", false, 0),
              column("status", "INTEGER", true, 0),
              column("selectStatus", "INTEGER", true, 0),
              column("downloadProcess", "REAL", true, 0)),
          table("penAttributeEntity",
              column("userId", "TEXT", true, 1),
              column("penWidth", "REAL", true, 0),
              column("penWidthIndex", "INTEGER", true, 0),
              column("penColorIndex", "INTEGER", true, 0),
              column("markColorIndex", "INTEGER", true, 0),
              column("noteBgIndex", "INTEGER", true, 0),
              column("penColorHex", "TEXT", true, 0),
              column("markColorHex", "TEXT", true, 0)),
          table("serverQueue",
              column("serverId", "INTEGER", true, 1),
              column("operateId", "TEXT", true, 0),
              column("operateType", "INTEGER", true, 0),
              column("noteType", "INTEGER", true, 0),
              column("operateDetail", "INTEGER", true, 0),
              column("editName", "TEXT", true, 0),
              column("labelList", "TEXT", false, 0),
              column("noteBgId", "TEXT", true, 0),
              column("imagePosition", "TEXT", true, 0),
              column("userID", "TEXT", true, 0),
              column("modifyTime", "TEXT", true, 0),
              column("failureTag", "INTEGER", true, 0),
              column("failuresCount", "INTEGER", true, 0),
              column("bookId", "INTEGER", true, 0),
              column("pageId", "INTEGER", false, 0),
              column("recordId", "TEXT", true, 0),
              column("noteList", "TEXT", false, 0),
              column("folderId", "TEXT", false, 0),
              column("bookIdList", "TEXT", false, 0),
              column("noteEditList", "TEXT", false, 0),
              column("status", "INTEGER", true, 0),
              column("folderType", "INTEGER", true, 0))
        };
        // Stops at the first mismatch; TableInfo.equals compares columns by name, type affinity,
        // nullability and key position. A file whose labels table lacked content would fail with a
        // message starting "labels", and RoomOpenHelper then throws instead of opening.
        for (TableInfo _info : _expected) {
          final TableInfo _existing = TableInfo.read(_db, _info.name);
          if (!_info.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(false, _info.name + "\n Expected:\n" + _info + "\n Found:\n" + _existing);
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ai-writer-34", "ai-writer-34");
    // A null name, as an in-memory builder gives, opens an in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder, which decides the SQLite helper implementation.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  // Marking columns as created from the entity lets TableInfo tell declared columns from those
  // read out of the file.
  private static TableInfo.Column column(String name, String type, boolean notNull, int primaryKeyPosition) {
    return new TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY);
  }

  // Because columns are keyed by name, their order does not matter, and a repeated name keeps only
  // its last definition. The empty foreign-key and index sets mean no expected table declares
  // either.
  private static TableInfo table(String name, TableInfo.Column... columns) {
    final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(columns.length);
    for (TableInfo.Column _column : columns) {
      _columns.put(_column.name, _column);
    }
    return new TableInfo(name, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps mean no FTS shadow tables and no views; observers see changes only to the
    // TABLES names.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Opening the writable database first runs create or migrate if the file is not yet open.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so a failing DELETE leaves every table as it was.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      // In write-ahead-log mode the checkpoint moves logged pages into the main file. SQLite
      // refuses VACUUM inside a transaction, so the file is compacted only when the caller holds
      // no outer transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The unlocked read skips the lock once the DAO exists, and the second read inside the lock
  // keeps two threads from each building one. Every getter below repeats this for its own field.
  @Override
  public NoteBookDao bookDao() {
    if (_bookDao == null) {
      synchronized (this) {
        if (_bookDao == null) {
          _bookDao = new NoteBookDao_Impl(this);
        }
      }
    }
    return _bookDao;
  }

  @Override
  public UploadTaskDao uploadTaskDao() {
    if (_uploadTaskDao == null) {
      synchronized (this) {
        if (_uploadTaskDao == null) {
          _uploadTaskDao = new UploadTaskDao_Impl(this);
        }
      }
    }
    return _uploadTaskDao;
  }

  @Override
  public NoteDao noteDao() {
    if (_noteDao == null) {
      synchronized (this) {
        if (_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
      }
    }
    return _noteDao;
  }

  @Override
  public RecognizeDao recognizeDao() {
    if (_recognizeDao == null) {
      synchronized (this) {
        if (_recognizeDao == null) {
          _recognizeDao = new RecognizeDao_Impl(this);
        }
      }
    }
    return _recognizeDao;
  }

  @Override
  public PenDao penDao() {
    if (_penDao == null) {
      synchronized (this) {
        if (_penDao == null) {
          _penDao = new PenDao_Impl(this);
        }
      }
    }
    return _penDao;
  }

  @Override
  public UserDao userDao() {
    if (_userDao == null) {
      synchronized (this) {
        if (_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
      }
    }
    return _userDao;
  }

  @Override
  public LabelDao labelDao() {
    if (_labelDao == null) {
      synchronized (this) {
        if (_labelDao == null) {
          _labelDao = new LabelDao_Impl(this);
        }
      }
    }
    return _labelDao;
  }

  @Override
  public RecognizeLanguageDao recognizeLanguageDao() {
    if (_recognizeLanguageDao == null) {
      synchronized (this) {
        if (_recognizeLanguageDao == null) {
          _recognizeLanguageDao = new RecognizeLanguageDao_Impl(this);
        }
      }
    }
    return _recognizeLanguageDao;
  }

  @Override
  public PenAttributeDao penAttributeDao() {
    if (_penAttributeDao == null) {
      synchronized (this) {
        if (_penAttributeDao == null) {
          _penAttributeDao = new PenAttributeDao_Impl(this);
        }
      }
    }
    return _penAttributeDao;
  }

  // All getters lock on this same database object, so creating one DAO briefly blocks creating
  // another.
  @Override
  public ServerQueueDao serverQueueDao() {
    if (_serverQueueDao == null) {
      synchronized (this) {
        if (_serverQueueDao == null) {
          _serverQueueDao = new ServerQueueDao_Impl(this);
        }
      }
    }
    return _serverQueueDao;
  }
}
