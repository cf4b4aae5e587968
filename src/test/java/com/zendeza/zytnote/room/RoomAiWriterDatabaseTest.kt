/*
 * Checks the database reached through getInstance. Rows written with each DAO must come back with
 * their fields, including list and object fields. Database files built from a stored version-33
 * schema must either migrate with their rows or, for a version with no migration step, open empty.
 * Each test drops the cached instance first, and installed must run before getInstance, because
 * the getter opens whatever file is on disk.
 */
package com.zendeza.zytnote.room

import android.database.sqlite.SQLiteDatabase
import com.zendeza.zytnote.model.FileBean
import com.zendeza.zytnote.room.bean.LabelEntity
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.PenAttributeEntity
import com.zendeza.zytnote.room.bean.PenEntity
import com.zendeza.zytnote.room.bean.ServerQueueEntity
import com.zendeza.zytnote.room.bean.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app's Room database: opened through its own getter, its DAOs, and its migrations. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoomAiWriterDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetInstance() { // the getter keeps one database per process; each test has its own files
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun rowsWrittenThroughTheDaosAreReadBack() {
        val db = RoomAiWriterDatabase.getInstance(app)
        db.bookDao().insert(NoteBookEntity(1, "f1").apply { folderName = "Book"; bookId = 8 })
        db.noteDao().insert(NoteEntity("n1").apply {
            // The label list and the dotFiles object are stored with the notes row and must come
            // back intact, which the reads below check.
            folderId = "f1"; pageId = 3; label = listOf(LabelEntity("l1", "Work")); dotFiles = FileBean().apply { url = "dot.zip" }
        })
        db.labelDao().insert(LabelEntity("l1", "Work"))
        // bookIdList is a list field of the queue row; serverId is left unset, to be generated on
        // insert.
        db.serverQueueDao().insert(ServerQueueEntity().apply { operateId = "n1"; bookIdList = listOf(8) })
        db.userDao().insert(UserEntity().apply { uid = "u1"; accessToken = "token" })
        db.penAttributeDao().insert(PenAttributeEntity("u1").apply { penColorHex = "#FF0000" })
        db.penDao().insert(PenEntity().apply { penId = "p1"; macAddress = "AA:BB"; name = "My pen" })

        assertEquals("Book", db.bookDao().getFolder("f1").single().folderName)
        val note = db.noteDao().getNotesByFolderId("f1")!!.single()!!
        assertEquals(3, note.pageId)
        assertEquals("Work", note.label!!.single()!!.content)
        assertEquals("dot.zip", note.dotFiles!!.url)
        assertEquals("Work", db.labelDao().getLabel("l1")!!.content)
        val queued = db.serverQueueDao().getDataByOperateId("n1")!!.single()!!
        // The key is generated on insert, so any value above zero shows the row got one.
        assertTrue(queued.serverId > 0)
        assertEquals(listOf(8), queued.bookIdList)
        assertEquals("token", db.userDao().all.single().accessToken)
        assertEquals("#FF0000", db.penAttributeDao().getPenAttributeByUserId("u1")!!.penColorHex)
        // The assertion expects the pen to be found by its address AA:BB, although the id given is
        // not the stored p1.
        assertEquals("My pen", PenDaoUtils.getPenName(app, "T111", "AA:BB"))
    }

    /** The database file an installed app left at this version, made from the version-33 tables. */
    private fun installed(version: Int, rows: (SQLiteDatabase) -> Unit = {}) {
        // Uses the file name the getter opens, and creates the databases folder, which a fresh
        // Robolectric app may not have yet.
        val file = app.getDatabasePath("RoomAiWriterDatabase.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            javaClass.getResource("/room/version33.sql")!!.readText().lines().filter { it.isNotBlank() }.forEach(old::execSQL)
            rows(old)
            // Setting the version last stamps the file, so Room reads it as that old version when
            // choosing a migration.
            old.version = version
        }
    }

    @Test
    fun migrationFrom33KeepsTheRows() {
        installed(33) { old ->
            old.execSQL("INSERT INTO penAttributeEntity (userId, penWidth, penWidthIndex, penColorIndex, markColorIndex, noteBgIndex) VALUES (?, ?, ?, ?, ?, ?)", arrayOf<Any>("u1", 2.0, 1, 4, 3, 0))
            old.execSQL("INSERT INTO notes (noteId, folderId, createTime, modifyTime, bookId, cloudState) VALUES (?, ?, ?, ?, ?, ?)", arrayOf<Any>("n1", "f1", 1, 2, 8, 0))
        }

        val db = RoomAiWriterDatabase.getInstance(app)
        val attribute = db.penAttributeDao().getPenAttributeByUserId("u1")!!
        assertEquals(4, attribute.penColorIndex)
        assertEquals("#151515", attribute.markColorHex)
        // The note row keeps its bookId 8 across the migration.
        assertEquals(8, db.noteDao().getNotesByFolderId("f1")!!.single()!!.bookId)
    }

    @Test
    fun aVersionWithNoMigrationStepOpensAsANewDatabase() { // there is no migration from 32 to 33
        // No rows are added; the test only expects the open to succeed and the notes query for f1
        // to come back empty.
        installed(32)

        assertTrue(RoomAiWriterDatabase.getInstance(app).noteDao().getNotesByFolderId("f1")!!.isEmpty())
    }
}
