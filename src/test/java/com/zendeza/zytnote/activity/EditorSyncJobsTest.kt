/*
 * Runs the note editor's server jobs end to end under Robolectric, against a local BackendServer
 * that is started once for the whole class. The jobs covered are pen strokes replayed from a
 * stroke file, a stroke on a new page, a title change, two downloads at once, a recording, and the
 * play screen's rename and delete. Each test signs in as a user named after its test method, so
 * that user's data on the shared server starts empty. Each test also gets a new Room database,
 * because the database singleton is reset by reflection. Activities are moved by hand through
 * their controllers in Android's order, results are passed back through the shadows, and each test
 * ends only once the queued sync has drained.
 */
package com.zendeza.zytnote.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.account.NotePrefs
import app.account.ServerQueueSync
import app.dialog.CommonDialog
import app.download.OssFileManager
import app.network.ApiClient
import app.network.NoteListRequests
import app.network.NoteRequests
import app.network.ServerSetting
import app.pen.PenManager
import audio.AudioEncoder
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.constants.PenType
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.zytnote.R
import com.zendeza.zytnote.model.FileBean
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.UserEntity
import note.paging.EditNoteRepository
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import stubs.server.BackendServer
import java.nio.file.Files
import java.time.Duration

/** The note editor with the server: written notes, a new page, renaming, recordings and their play screen. */
@RunWith(RobolectricTestRunner::class)
class EditorSyncJobsTest {
    companion object {
        private lateinit var server: BackendServer

        /**
         * The server keeps its data in a new temporary directory. Its base URL goes into the
         * system property before ApiClient.refresh(), so the client that is rebuilt here sends
         * every request of this class to that server.
         */
        @JvmStatic @BeforeClass fun startServer() {
            server = BackendServer.start(Files.createTempDirectory("editor-server"))
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
            ApiClient.refresh()
        }

        /**
         * Stopped once, after the last test of the class; until then, all tests share one server.
         */
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: RoomAiWriterDatabase

    @get:Rule
    val test = TestName()

    @Before
    fun signIn() {
        // This has to run before the singleton is reset, while a leftover loop from the last test
        // could still act on that test's database.
        stopLeftoverSyncLoop()
        // Clears the private static INSTANCE field, so the getInstance call on the next line
        // builds a new database rather than returning the last test's one.
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        db = RoomAiWriterDatabase.getInstance(app)
        // The user name is the test method's name, so each test gets its own user and the server
        // lists only that test's notes and notebooks. blockingFirst() waits for the reply before
        // the user is stored.
        val auth = ApiClient.getInstance().authenticate(test.methodName, "1234", "", "en", "").blockingFirst().result
        db.userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
        AccountManager.ensurePenAttribute(db, auth.getuId()) // a new user: no notebook on the server
        PenCacheManager.getInstance().init(app, "")
        OssFileManager.getInstance().initClient() // the object store of this class's server
        // Bluetooth is shown as on and Bluetooth LE as supported, for the pen connection that
        // write() makes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
    }

    /** The sync is a loop of the app's; it ends each test with nothing in flight, as the next test has its own database. */
    @After
    fun stopSync() {
        // Each test has to end with an empty server queue; otherwise a queued job would be cut off
        // by the pause. The wait can fail a test that leaves work behind.
        waitFor("the sync is done") { db.serverQueueDao().getAll().isEmpty() }
        ServerQueueSync.getInstance().pause()
    }

    /**
     * Inside this class this member hides the top-level waitFor, so every wait here has 20 seconds
     * rather than the default.
     */
    private fun waitFor(what: String, done: () -> Boolean) = waitFor(what, 20, done)

    /** The simulated pen writes one stroke of three dots on [page] of its book 12 (the app's 1201); then [until] waits. */
    private fun <T> write(page: Int, until: () -> T): T {
        val dots = Files.createTempFile("strokes", ".txt").toFile().apply {
            // The three lines are one stroke of three dots (down, move, up), which is why the
            // checks below expect a list holding 3.
            writeText("12 $page 100 200 500 down\n12 $page 110 210 500 move\n12 $page 120 220 0 up\n")
        }
        // The property is set before connect, so the pen that connect starts replays this file. It
        // is cleared in finally, so later connects in the same JVM do not replay it.
        System.setProperty("afpen.strokes", dots.path)
        try {
            PenManager.getInstance().connect("60HW-0001", "60:00:00:00:00:01", PenType.TQL_T333)
            // [until] runs while the pen is connected and the property is still set, so anything
            // it waits for can see the strokes arrive.
            return until()
        } finally {
            System.clearProperty("afpen.strokes")
        }
    }

    /** The editor the list starts, opened over the list as Android would. */
    private fun openEditor(list: ActivityController<*>): ActivityController<EditNoteActivity> {
        var intent: Intent? = null
        waitFor("the list opens the editor") {
            // Permission requests are started activities too; the editor's intent is the one.
            intent = shadowOf(list.get()).nextStartedActivity?.takeIf { it.component?.className == EditNoteActivity::class.java.name }
            intent != null
        }
        // The list is paused before the editor is created and stopped only after the editor has
        // resumed, which is the order Android uses when one activity covers another.
        list.pause()
        val editor = Robolectric.buildActivity(EditNoteActivity::class.java, intent).setup()
        list.stop()
        return editor
    }

    /** Back from the editor to the list, in Android's order. */
    private fun leave(editor: ActivityController<EditNoteActivity>, list: ActivityController<*>) {
        editor.get().onBackPressed()
        closed(editor, list)
    }

    private fun closed(editor: ActivityController<EditNoteActivity>, list: ActivityController<*>) {
        waitFor("the editor closes") { editor.get().isFinishing }
        editor.pause()
        // The list comes back in front before the finished editor is stopped and destroyed, as in
        // Android's back navigation.
        list.restart().start().resume()
        editor.stop().destroy()
    }

    /**
     * Asks the server directly, with the signed-in user's token, so the checks see what the server
     * holds and not what the app has cached.
     */
    private fun serverNotes() = NoteListRequests.create().getLatestNotes(20, 0).blockingFirst().result.list

    @Test
    fun aWrittenNotesDotFileReachesTheObjectStore() {
        val list = Robolectric.buildActivity(PadNoteListActivity::class.java).setup()
        // The editor opens inside write(), so the pen is already connected and sending its stroke
        // while the editor starts.
        val editor = write(104) { openEditor(list) }
        waitFor("the stroke is drawn") { editor.get().viewModel.modified }
        // The sync comes by while the note is open: the server makes the book's notebook, and the note is left alone.
        waitFor("the sync has come to the open note") { db.serverQueueDao().getAll().none { it.operateType == 14 && it.failureTag == 0 } }

        // Closing the note lets the sync send it; while the note was open, it was left alone.
        leave(editor, list)

        waitFor("the note's dot file is on the server") { serverNotes().singleOrNull()?.dotFiles != null }
        val dotFile = serverNotes().single().dotFiles!!
        // The object store keeps each object as a file under the server's data directory, at the
        // dot file's object key.
        val stored = server.dataDir().resolve("oss/zytnote-bucket/${dotFile.objectKey}").toFile()
        // Each line of the stored file is one stroke as JSON; the single stroke of three dots
        // gives the list [3].
        assertEquals(listOf(3), stored.readLines().map { PenStroke.fromJson(it)!!.list.size })
        val book = NoteListRequests.getInstance().getNoteBooks(20, 0).blockingFirst().result.list.single()
        // Both pairs are compared at once: the notebook the server made has the app's book id
        // 1201, and the note has been filed in that notebook's folder.
        assertEquals(1201 to book.folderId, book.bookId to serverNotes().single().folderId)
    }

    @Test
    fun aStrokeOnAnotherPageOpensThatPagesNoteWithTheWholeStroke() {
        val list = Robolectric.buildActivity(PadNoteListActivity::class.java).setup()
        val editor = write(104) { openEditor(list) }
        waitFor("the stroke is drawn") { editor.get().viewModel.modified }

        // A stroke on page 105 while page 104's note is open makes the editor finish on its own,
        // so no back press is needed.
        write(105) { waitFor("the editor closes") { editor.get().isFinishing } }
        // closed() is called rather than leave(), because the editor is already finishing.
        closed(editor, list)

        val next = openEditor(list)
        waitFor("the stroke is drawn on the new page") { next.get().viewModel.modified }
        // The new editor holds the note of book 1201 and page 105, and its stroke is the whole
        // one: three dots, not only the dots drawn after the switch.
        assertEquals(1201 to 105, next.get().viewModel.note.let { it.bookId to it.pageId })
        assertEquals(listOf(3), PenCacheManager.getInstance().getCurrentStrokes().map { it.list.size })
        leave(next, list)
    }

    /** The user's note on the server, opened from the list of notes. */
    private fun openServerNote(list: ActivityController<PadNoteListActivity>): ActivityController<EditNoteActivity> {
        // The note is created on the server before the list is set up, so the list's first load
        // already includes it at position 0.
        NoteRequests.getInstance().createNote(NoteEntity("n_1").apply { noteName = "Shopping"; type = "0"; createTime = 1 }).blockingFirst()
        // Callers pass a controller that has not been set up; it is set up only here, after the
        // note exists.
        list.setup()
        val notes = list.get().findViewById<RecyclerView>(R.id.list_note)
        waitFor("the note is listed") { notes.findViewHolderForAdapterPosition(0) != null }
        // The tap goes to the row's rl view, because that view carries the click that opens the
        // note.
        notes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rl).performClick()
        return openEditor(list)
    }

    @Test
    fun aNoteRenamedInTheEditorHasItsNewNameOnTheServer() {
        val list = Robolectric.buildActivity(PadNoteListActivity::class.java)
        val editor = openServerNote(list)

        editor.get().findViewById<View>(R.id.tv_title).performClick()
        // The title screen is started for a result, so its intent and request code are taken from
        // the shadow.
        val request = shadowOf(editor.get()).nextStartedActivityForResult
        val title = Robolectric.buildActivity(InputTitleActivity::class.java, request.intent).setup().get()
        title.findViewById<EditText>(R.id.edt_note_name).setText("Groceries")
        shadowOf(title).clickMenuItem(R.id.menu_save)
        // Robolectric does not pass a result from one controller's activity to another's, so the
        // title screen's result code and data are handed to the editor by hand.
        shadowOf(editor.get()).receiveResult(request.intent, shadowOf(title).resultCode, shadowOf(title).resultIntent)
        leave(editor, list)

        waitFor("the server has the new name") { serverNotes().single().noteName == "Groceries" }
    }

    /** A note of the server's whose dot file is in the object store. */
    private fun noteWithDotFile(id: String) = NoteEntity(id).apply {
        // The key uses the app's dot-file prefix, so the client builds the same object key when it
        // downloads the file.
        val key = "${NotePrefs.getOssDotFilePrefix()}/$id.txt"
        // A one-line file is written straight into the server's object store directory; parent
        // directories are created first, because the prefix may add directories.
        server.dataDir().resolve("oss/zytnote-bucket/$key").toFile().apply { parentFile!!.mkdirs() }.writeText("{}\n")
        // The name, URL and key all point to the file written above, whichever of them the
        // download uses.
        dotFiles = FileBean().apply { name = "$id.txt"; fileUrl = key; objectKey = key }
    }

    @Test
    fun aNoteOpenedWhileTheSyncDownloadsAnotherHasBothDownloaded() {
        // The download needs the user's object store credentials and a client for them, as the app
        // would have after starting.
        fetchOssCredentials()
        // Without this, the downloader's bind request would find no service under Robolectric.
        bindFileDownloader(app)
        val synced = noteWithDotFile("n1")
        val opened = Intent(app, EditNoteActivity::class.java).putExtra("arg_note_bean", noteWithDotFile("n2"))

        // The sync fetches one note's files, and the editor opens another note right after.
        var syncDone = false
        // The sync's download starts first, and its callback sets the flag only when it is done.
        EditNoteRepository(db, NoteRequests.getInstance()).downloadNoteCache(synced) { syncDone = true }
        // The editor opens with the other note straight away, while the first download may still
        // be running, so both are in flight at once.
        val editor = Robolectric.buildActivity(EditNoteActivity::class.java, opened).setup()

        waitFor("the sync's download is done") { syncDone }
        // The editor's view model reports SUCCESS when its own note's download is done.
        waitFor("the editor's download is done") { editor.get().viewModel.uiState.value?.status == Status.SUCCESS }
        editor.pause().stop().destroy()
    }

    @Test
    fun aRecordingMadeInTheEditorGetsItsRecordIdFromTheServer() = recordInServerNote()

    /** A tenth of a second recorded in the server note, back to the list, until the note has the server's record id. */
    private fun recordInServerNote() {
        val list = Robolectric.buildActivity(PadNoteListActivity::class.java)
        val editor = openServerNote(list)
        // Granted before the record button is pressed, so recording starts without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var fed = 0 // a tenth of a second of sound from the microphone
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, isBlocking: Boolean) =
                minOf(size, AudioEncoder.SAMPLE_RATE / 10 - fed).also { fed += it }
        })

        // The first click starts recording and the second one, after all the sound has been read,
        // stops it.
        editor.get().findViewById<View>(R.id.btn_record).performClick()
        waitFor("the sound is recorded") { fed == AudioEncoder.SAMPLE_RATE / 10 }
        editor.get().findViewById<View>(R.id.btn_record).performClick()
        leave(editor, list)

        waitFor("the server has the recording") { serverNotes().single().recordFiles?.size == 1 }
        // The server's note id and the id it gave the recording are kept as a pair, so the local
        // copy can be checked against both.
        val onServer = serverNotes().single().let { it.noteId to it.recordFiles!!.single().id }
        waitFor("the note has the recording's id") {
            // The local note is found by the server's note id, and must hold that same recording
            // id once the server's reply has been stored.
            db.noteDao().getNote(onServer.first).singleOrNull()?.recordFiles?.singleOrNull()?.id == onServer.second
        }
    }

    /** The play screen as AppUtils.openNoteByType opens it: the note's pen cache made current and saved first. */
    private fun openPlayScreen(): ActivityController<PlayAudioActivity> {
        // The local note is looked up by the id of the only note on the server, so it is the same
        // note the recording went into.
        val note = db.noteDao().getNote(serverNotes().single().noteId).single()
        PenCacheManager.getInstance().openCache(note.noteId)
        var saved = false
        // The play screen is built only after the save callback runs, so it reads a saved cache.
        PenCacheManager.getInstance().save { saved = true }
        waitFor("the note's cache is saved") { saved }
        // auto_play_key is set to true, so the screen starts in its play mode.
        val intent = Intent(app, PlayAudioActivity::class.java).putExtra("arg_note_key", note).putExtra("auto_play_key", true)
        return Robolectric.buildActivity(PlayAudioActivity::class.java, intent).setup()
    }

    /** The play screen's menu, and one of its popup's rows. */
    private fun pick(play: PlayAudioActivity, row: Int) {
        shadowOf(play).clickMenuItem(R.id.menu_more)
        // The menu item opens a popup window, and the row is clicked in that popup's content view.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(row).performClick()
    }

    @Test
    fun aRecordingRenamedOnThePlayScreenHasItsNewNameOnTheServer() {
        recordInServerNote()
        val play = openPlayScreen()

        pick(play.get(), R.id.ll_rename)
        val request = shadowOf(play.get()).nextStartedActivityForResult
        assertEquals(18, request.requestCode)
        val rename = Robolectric.buildActivity(ModifyAudioNameActivity::class.java, request.intent).setup().get()
        rename.findViewById<EditText>(R.id.new_audio_name).setText("Interview")
        // The complete button sets the screen's result, and the next line passes that result to
        // the play screen.
        rename.findViewById<View>(R.id.complete).performClick()
        shadowOf(play.get()).receiveResult(request.intent, shadowOf(rename).resultCode, shadowOf(rename).resultIntent)

        // The rename is done once the server's single recording has the new file name.
        waitFor("the server has the new name") { serverNotes().single().recordFiles?.singleOrNull()?.fileName == "Interview" }
        play.pause().stop().destroy()
    }

    @Test
    fun aRecordingDeletedOnThePlayScreenIsGoneFromTheServer() {
        recordInServerNote()
        val play = openPlayScreen()

        pick(play.get(), R.id.ll_delete)
        // The delete row shows a CommonDialog fragment first; nothing is deleted until the dialog
        // is confirmed.
        waitFor("the confirm dialog shows") { play.get().supportFragmentManager.fragments.any { it is CommonDialog } }
        play.get().supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
            .requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()

        waitFor("the server has no recording") { serverNotes().single().recordFiles.isNullOrEmpty() }
        // After the delete, the play screen finishes on its own.
        waitFor("the play screen closes") { play.get().isFinishing }
        play.pause().stop().destroy()
    }
}
