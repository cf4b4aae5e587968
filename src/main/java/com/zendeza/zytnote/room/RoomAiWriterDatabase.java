/*
 * Defines the app's single Room database: it lists the entity tables and the DAO accessors, and
 * holds one lazily built instance shared by all callers. The first call to getInstance builds that
 * instance with a chain of hand-written schema migrations. Each migration alters or creates tables
 * so that older on-device files reach the current schema. The column definitions in each migration
 * must match what Room expects from the entity classes, because Room checks the schema after
 * migrating and rejects a mismatch. The opened database permits queries on the main thread, so DAO
 * calls such as the pen lookup in PenDaoUtils run synchronously on whatever thread makes them.
 */
package com.zendeza.zytnote.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.download.UploadTask;
import com.zendeza.zytnote.model.CloudSyncConverter;
import com.zendeza.zytnote.room.bean.LabelEntity;
import com.zendeza.zytnote.room.bean.NoteBookEntity;
import com.zendeza.zytnote.room.bean.NoteEntity;
import com.zendeza.zytnote.room.bean.PenAttributeEntity;
import com.zendeza.zytnote.room.bean.PenEntity;
import com.zendeza.zytnote.room.bean.RecognizeEntity;
import com.zendeza.zytnote.room.bean.RecognizeLanguageEntity;
import com.zendeza.zytnote.room.bean.ServerQueueEntity;
import com.zendeza.zytnote.room.bean.UserEntity;

import com.zendeza.zytnote.room.dao.LabelDao;
import com.zendeza.zytnote.room.dao.NoteBookDao;
import com.zendeza.zytnote.room.dao.NoteDao;
import com.zendeza.zytnote.room.dao.PenAttributeDao;
import com.zendeza.zytnote.room.dao.PenDao;
import com.zendeza.zytnote.room.dao.RecognizeDao;
import com.zendeza.zytnote.room.dao.RecognizeLanguageDao;
import com.zendeza.zytnote.room.dao.ServerQueueDao;
import com.zendeza.zytnote.room.dao.UploadTaskDao;
import com.zendeza.zytnote.room.dao.UserDao;

/**
 * Schema version 34 is the target every migration chain must reach; the type converters let entity
 * fields of non-SQLite types be stored in columns.
 */
@Database(entities = {NoteBookEntity.class, NoteEntity.class, UploadTask.class, RecognizeEntity.class, PenEntity.class,
        UserEntity.class, LabelEntity.class, RecognizeLanguageEntity.class, PenAttributeEntity.class, ServerQueueEntity.class},
        version = 34, exportSchema = false)
@TypeConverters({AiWriteTypeConverters.class, CloudSyncConverter.class})
public abstract class RoomAiWriterDatabase extends RoomDatabase {

    // Holds the one database instance; it is only read or written while sLock is held, so
    // concurrent first calls cannot build two instances.
    private static RoomAiWriterDatabase INSTANCE;
    private static final Object sLock = new Object();

    // Returns the shared database, creating it on the first call; later calls ignore the context
    // passed in.
    public static RoomAiWriterDatabase getInstance(final Context context) {
        synchronized (sLock) {
            if (INSTANCE == null) {
                // Uses the application context so the singleton does not keep the caller's
                // activity alive. Room chains the registered steps from the file's version up to
                // 34; for example, a version 33 file runs only 33→34. Where no chain of registered
                // steps exists, fallbackToDestructiveMigration drops and recreates the tables
                // instead of throwing, which loses their rows.
                INSTANCE = (RoomAiWriterDatabase) Room.databaseBuilder(context.getApplicationContext(), RoomAiWriterDatabase.class, "RoomAiWriterDatabase.db")
                        .allowMainThreadQueries()
                        .addMigrations(MIGRATION_25_26, MIGRATION_26_27, MIGRATION_27_28, MIGRATION_29_30,
                                MIGRATION_30_31, MIGRATION_31_32, MIGRATION_33_34)
                        .fallbackToDestructiveMigration()
                        .build();
            }
            // Returned inside the lock so a caller never sees a partly assigned instance.
            return INSTANCE;
        }
    }

    // Room implements this and the other abstract DAO accessors; each call goes through the shared
    // instance.
    public abstract NoteBookDao bookDao();

    public abstract UploadTaskDao uploadTaskDao();

    // SQLite needs a default to add a NOT NULL column to a table that already has rows; -1 fills
    // bookId for existing notebooks, notes and upload tasks, and matches NoteBookEntity's field
    // initializer.
    static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE NoteBook " +
                    " ADD COLUMN bookId INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE notes " +
                    " ADD COLUMN bookId INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE notes " +
                    " ADD COLUMN newimageFiles TEXT");
            database.execSQL("ALTER TABLE upload_task " +
                    " ADD COLUMN bookId INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE upload_task " +
                    " ADD COLUMN imagePosition TEXT");
        }
    };

    // Existing recognition rows get languageId '1'. The new recognizeLanguage table is keyed by
    // its text id, which defaults to an empty string.
    static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE notes " +
                    " ADD COLUMN folderName TEXT");
            database.execSQL("ALTER TABLE RecognizeEntity " +
                    " ADD COLUMN languageId TEXT NOT NULL DEFAULT '1'");
            database.execSQL("CREATE TABLE recognizeLanguage (" +
                    "id TEXT NOT NULL DEFAULT ''," +
                    " lanEn TEXT," +
                    " languageEn TEXT," +
                    " languageZh TEXT," +
                    " languageTc TEXT," +
                    " size TEXT," +
                    " sort INTEGER NOT NULL DEFAULT 0," +
                    " url TEXT," +
                    " status INTEGER  NOT NULL DEFAULT -1," +
                    " downloadProcess REAL NOT NULL DEFAULT 0.0," +
                    " PRIMARY KEY(id))");
        }
    };

    // The '' defaults for email and mapType match UserEntity's field initializers.
    // penAttributeEntity is keyed by userId, so it holds at most one row per user.
    static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE UserEntity " +
                    " ADD COLUMN email TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE UserEntity " +
                    " ADD COLUMN mapType TEXT DEFAULT ''");
            database.execSQL("CREATE TABLE penAttributeEntity (" +
                    "userId TEXT NOT NULL DEFAULT ''," +
                    " penWidth REAL NOT NULL DEFAULT 1.0," +
                    " penWidthIndex INTEGER NOT NULL DEFAULT 0," +
                    " penColorIndex INTEGER NOT NULL DEFAULT 0," +
                    " markColorIndex INTEGER NOT NULL DEFAULT 0," +
                    " noteBgIndex INTEGER NOT NULL DEFAULT 0," +
                    " PRIMARY KEY(userId))");
            database.execSQL("ALTER TABLE recognizeLanguage " +
                    " ADD COLUMN selectStatus INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE recognizeLanguage " +
                    " ADD COLUMN sortEn INTEGER NOT NULL DEFAULT 0");
        }
    };

    public abstract NoteDao noteDao();

    public abstract RecognizeDao recognizeDao();

    public abstract PenDao penDao();

    public abstract UserDao userDao();

    public abstract LabelDao labelDao();

    public abstract RecognizeLanguageDao recognizeLanguageDao();

    public abstract PenAttributeDao penAttributeDao();

    // serverQueue's INTEGER PRIMARY KEY autoincrement makes serverId the row id, so SQLite assigns
    // a fresh, never-reused id when an insert does not supply one.
    static final Migration MIGRATION_29_30 = new Migration(29, 30) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE serverQueue (" +
                    "serverId INTEGER PRIMARY KEY autoincrement NOT NULL DEFAULT 0," +
                    " operateId TEXT NOT NULL DEFAULT ''," +
                    " operateType INTEGER NOT NULL DEFAULT 0," +
                    " noteType INTEGER NOT NULL DEFAULT 0," +
                    " operateDetail INTEGER NOT NULL DEFAULT 0," +
                    " editName TEXT NOT NULL DEFAULT ''," +
                    " labelList TEXT DEFAULT ''," +
                    " noteBgId TEXT NOT NULL DEFAULT ''," +
                    " imagePosition TEXT NOT NULL DEFAULT ''," +
                    " userID TEXT NOT NULL DEFAULT ''," +
                    " modifyTime TEXT NOT NULL DEFAULT ''," +
                    " failureTag INTEGER NOT NULL DEFAULT 0," +
                    " failuresCount INTEGER NOT NULL DEFAULT 0," +
                    " bookId INTEGER NOT NULL DEFAULT 0," +
                    " pageId INTEGER DEFAULT -1," +
                    " recordId TEXT NOT NULL DEFAULT ''," +
                    " noteList TEXT DEFAULT ''," +
                    " folderId TEXT DEFAULT ''," +
                    " bookIdList TEXT DEFAULT ''," +
                    " noteEditList TEXT DEFAULT '')");
            database.execSQL("ALTER TABLE notes " +
                    " ADD COLUMN cloudState INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE notes " +
                    " ADD COLUMN insertPicture TEXT DEFAULT ''");
        }
    };

    // Adds a status column, defaulting to 0, to both notebooks and queued server operations; for
    // notebooks, NoteBookEntity treats status 1 as locked, so every existing notebook starts
    // unlocked.
    static final Migration MIGRATION_30_31 = new Migration(30, 31) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE NoteBook " +
                    " ADD COLUMN status INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE serverQueue " +
                    " ADD COLUMN status INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Existing user rows get an empty showOrder, which matches the entity's initializer.
    static final Migration MIGRATION_31_32 = new Migration(31, 32) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE UserEntity " +
                    " ADD COLUMN showOrder TEXT DEFAULT ''");
        }
    };

    // Both new colour columns are NOT NULL, so existing pen attribute rows receive the '#151515'
    // default string.
    static final Migration MIGRATION_33_34 = new Migration(33, 34) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE penAttributeEntity " +
                    " ADD COLUMN penColorHex TEXT NOT NULL DEFAULT '#151515'");
            database.execSQL("ALTER TABLE penAttributeEntity " +
                    " ADD COLUMN markColorHex TEXT NOT NULL DEFAULT '#151515'");
        }
    };

    public abstract ServerQueueDao serverQueueDao();

}
