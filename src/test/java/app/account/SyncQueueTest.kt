/*
 * Runs the folder sync queue and the object-store upload against a local BackendServer shared by
 * the class. Before each test, any sync loop left from an earlier test is stopped, ApiClient is
 * pointed at the server, and a new database instance is built. A user signed in over the API is
 * stored there, and a folder named Old is created. Tests queue a rename, wait for the queue rows
 * to drain and read the result back from the server, and the loop is paused after each test.
 */
package app.account

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.download.OssFileManager
import app.download.UploadTask
import app.home.TemplateListFragment
import app.network.ApiClient
import app.network.FolderApi
import app.network.NoteListRequests
import app.network.NoteRequests
import app.network.ServerSetting
import com.zendeza.zytnote.activity.MyTemplateActivity
import com.zendeza.zytnote.activity.fetchOssCredentials
import com.zendeza.zytnote.activity.stopLeftoverSyncLoop
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.UserEntity
import note.paging.EditNoteRepository
import note.paging.NetworkState
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.io.File
import java.nio.file.Files

/** The sync queue and the object-store upload against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SyncQueueTest {
    companion object {
        /**
         * Started once before all tests, with its data in a new temporary folder, and stopped
         * after the last test.
         */
        private lateinit var server: BackendServer

        @JvmStatic @BeforeClass fun startServer() {
            server = BackendServer.start(Files.createTempDirectory("sync-server"))
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val sync = ServerQueueSync.getInstance()
    private lateinit var db: RoomAiWriterDatabase
    private lateinit var folderId: String

    @Before
    fun signInWithAFolder() {
        // Stops any loop still running from a previous test before this test queues its rows.
        stopLeftoverSyncLoop()
        pointAt(server.baseUrl())
        // Sets the private static INSTANCE to null through reflection, so getInstance on the next
        // line builds a new database object instead of returning the previous test's.
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        db = RoomAiWriterDatabase.getInstance(app)
        val auth = ApiClient.getInstance().authenticate("reader", "1234", "", "en", "").blockingFirst().result
        db.userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
        // The server answers with the new folder's id, kept as a string for the rename and for
        // finding the folder in server lists.
        folderId = FolderApi.create().addFolder2(0, NoteBookEntity(0, "").apply { folderName = "Old" }).blockingFirst().result.folderId.toString()
    }

    @After
    fun stopLoop() = sync.pause()

    private fun pointAt(address: String) {
        System.setProperty(ServerSetting.PROPERTY, address)
        ApiClient.refresh()
    }

    /**
     * Polls every 20 ms, idling the main looper each round so callbacks posted to it run, and
     * fails with the awaited condition's name once the seconds have passed.
     */
    private fun waitFor(what: String, seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out waiting until $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * With since at 0 the folder made in setup is listed; with a later time, only folders changed
     * after it are listed, which the first test uses to catch a second send.
     */
    private fun serverFolders(since: Long = 0) = NoteListRequests.create().getNoteBooksSince(20, since, 0).blockingFirst().result.list

    /**
     * Queues a folder operation built with code 1 for the folder created in setup, carrying the
     * new name and the current time as its create time.
     */
    private fun queueRename(name: String) = sync.enqueueOperation(db, sync.buildFolderOperation(1, NoteBookEntity(0, folderId).apply {
        folderName = name
        createTime = System.currentTimeMillis().toString()
    }))

    @Test
    fun aQueuedRenameIsSentOnceAndLeavesTheQueue() {
        queueRename("Renamed")
        sync.startSync(app, db, false, false)
        waitFor("the queue is empty") { db.serverQueueDao().getAll().isEmpty() }
        assertEquals("Renamed", serverFolders().single { it.folderId == folderId }.folderName)
        // After the queue drains, 300 ms more with the main looper idled gives a repeated send
        // time to reach the server, where it would show the folder as changed after drained.
        val drained = System.currentTimeMillis()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("sent again", serverFolders(drained).isEmpty())
    }

    @Test
    fun aFailedRequestStaysQueuedAndIsRetried() {
        pointAt("http://127.0.0.1:1/") // nothing listens there
        queueRename("Retried")
        sync.startSync(app, db, false, false)
        // The first attempt cannot connect, so the row must stay in the queue with failureTag set
        // to 1 instead of being removed.
        waitFor("the row is marked failed") { db.serverQueueDao().getAll().singleOrNull()?.failureTag == 1 }
        pointAt(server.baseUrl()) // the code retries after 5 s
        assertEquals("Old", serverFolders().single { it.folderId == folderId }.folderName)
        // Fifteen seconds cover the wait before the retry; the rename then reaches the server and
        // the row is removed.
        waitFor("the retry empties the queue", 15) { db.serverQueueDao().getAll().isEmpty() }
        assertEquals("Retried", serverFolders().single { it.folderId == folderId }.folderName)
    }

    @Test
    fun anUploadLandsUnderTheFileTypesPrefix() {
        val bytes = "recorded".toByteArray()
        val task = UploadTask("note1", FileType.AUDIO_FILE).apply {
            fileName = "a.aac"
            localPath = File.createTempFile("rec", ".aac").apply { writeBytes(bytes) }.path
        }
        var done = false
        OssFileManager.getInstance().initClient()
        OssFileManager.getInstance().uploadFiles(listOf(task)) { _, _, _, allDone, _ -> done = allDone }
        waitFor("the upload reports") { done }
        // The object lands under the server's data folder at oss, the bucket, the audio prefix and
        // the task's file name, and its bytes must equal those written locally.
        val stored = server.dataDir().resolve("oss/zytnote-bucket/${NotePrefs.getOssAudioFilePrefix()}/a.aac")
        assertEquals("yibiji/app/${AccountManager.uid}/record", NotePrefs.getOssAudioFilePrefix())
        assertArrayEquals(bytes, Files.readAllBytes(stored))
    }

    @Test
    fun aCoverUploadedWhileTheSyncUploadsANotesFileLetsBothFinish() {
        fetchOssCredentials()
        val note = NoteEntity(NoteRequests.getInstance().createNote(NoteEntity("n_1")).blockingFirst().result.noteId.single())
        // A dot-file upload task for the note created on the server, stored in the database for
        // the note's upload to pick up.
        db.uploadTaskDao().insert(UploadTask(note.noteId, FileType.DOT_FILE).apply {
            fileName = "page.txt"
            localPath = File.createTempFile("dots", ".txt").apply { writeText("strokes") }.path
        })
        val templates = Robolectric.buildActivity(MyTemplateActivity::class.java).setup().get()
        val cover = File.createTempFile("cover", ".png").apply { writeText("picture") }

        // The sync's upload of the note's files, and a cover picked on the template screen right after.
        val noteUpload = MutableLiveData<NetworkState>()
        // The note upload and the cover upload start back to back without waiting, so they
        // overlap. The test passes only when the note's state turns SUCCESS and the server lists a
        // cover with file_type 1.
        EditNoteRepository(db, NoteRequests.getInstance()).updateSingleNoteTasks(note, noteUpload)
        (templates.supportFragmentManager.findFragmentByTag("fragment_tag0") as TemplateListFragment).uploadCover(cover.path)

        waitFor("the note's upload is done") { noteUpload.value?.status == Status.SUCCESS }
        waitFor("the cover is on the server") {
            ApiClient.getInstance().queryCovers(AccountManager.uid, AccountManager.accessToken, "0").blockingFirst().result.covers.any { it.file_type == 1 }
        }
    }
}
