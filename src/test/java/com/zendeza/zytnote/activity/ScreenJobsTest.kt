/*
 * Drives real screens of the app under Robolectric against a backend stub started once for the
 * class, checking what each screen shows or which screen it opens next. The stub's address reaches
 * the app through a system property. The Room database singleton is dropped before every test, so
 * rows never carry over, and tests that need an account call signIn after that reset. Pen tests go
 * through the shared PenManager and PenCacheManager instances. Screens that load through
 * background work are checked with waitFor conditions rather than right after setup.
 */
package com.zendeza.zytnote.activity

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.view.View
import app.account.AccountManager
import app.account.NotePrefs
import app.dialog.CommonDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NoteBookPagingAdapter
import app.home.MeFragment
import app.home.NoteHomeFragment
import app.network.FolderApi
import com.zendeza.zytnote.room.bean.NoteBookEntity
import app.network.ApiClient
import app.network.ServerSetting
import app.pen.PenManager
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.constants.PenType
import com.zendeza.zytnote.constants.FileType
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.zytnote.NewLoginActivity
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.UserEntity
import com.zendeza.zytnote.room.PenDaoUtils
import com.zendeza.zytnote.user.setting.LabelActivity
import com.zendeza.zytnote.user.setting.PenNameModifyActivity
import com.zendeza.zytnote.user.setting.SystemSetActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.BackendServer
import java.nio.file.Files
import java.time.Duration

/** The start, the home tabs, the note editor and label management. */
@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
    companion object {
        private lateinit var server: BackendServer

        @JvmStatic @BeforeClass fun startServer() {
            server = BackendServer.start(Files.createTempDirectory("screens-server"))
            // refresh comes after the property is set; that order lets the client pick up this
            // stub's base URL.
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
            ApiClient.refresh()
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() {
        // The database is a process-wide singleton; each test starts on a fresh one.
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }


    private fun signIn() {
        // Signs in on the stub with fixed credentials and blocks for the reply, then stores the
        // returned uid and access token as the user row; since freshDatabase empties the database
        // first, every test needing an account calls this itself.
        val auth = ApiClient.getInstance().authenticate("reader", "1234", "", "en", "").blockingFirst().result
        RoomAiWriterDatabase.getInstance(app).userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePickedAreaIsReadOnTheServerAndShown() {
        signIn()
        // A line written with the pen in block letters, as the editor's picked area shows it: H, E, L, L as strokes, O a ring.
        val area = android.graphics.Bitmap.createBitmap(622, 164, android.graphics.Bitmap.Config.ARGB_8888)
        // Each string is one letter, its strokes separated by ", " and each stroke a run of x y
        // pairs; the loop shifts x by 40 + 110 per letter and y by 30, so the E's first stroke "0
        // 0 0 100" becomes a line from (150, 30) to (150, 130).
        val strokes = listOf("0 0 0 100, 70 0 70 100, 0 50 70 50", "0 0 0 100 70 100, 0 0 70 0, 0 50 56 50", "0 0 0 100 70 100", "0 0 0 100 70 100")
        val line = android.graphics.Path()
        strokes.forEachIndexed { letter, text ->
            text.split(", ").map { s -> s.split(" ").mapIndexed { i, v -> v.toFloat() + if (i % 2 == 0) 40 + letter * 110 else 30 } }.forEach { xy ->
                line.moveTo(xy[0], xy[1])
                // The first pair went to moveTo, so the remaining pairs start at index 2 and
                // advance by 2.
                for (p in 2 until xy.size step 2) line.lineTo(xy[p], xy[p + 1])
            }
        }
        // The O is an oval from x 480 to 550 and y 30 to 130, the same height band as the shifted
        // letters.
        line.addOval(480f, 30f, 550f, 130f, android.graphics.Path.Direction.CW)
        android.graphics.Canvas(area).apply {
            drawColor(android.graphics.Color.WHITE)
            // All letters are in one path, drawn once with a 10 pixel anti-aliased stroke on the
            // white background.
            drawPath(line, android.graphics.Paint().apply { style = android.graphics.Paint.Style.STROKE; strokeWidth = 10f; isAntiAlias = true })
        }
        val picture = Files.createTempFile("area", ".png").toFile()
        // The PNG goes to a temp file because the screen receives the image as a path in the
        // "mapurl" extra.
        picture.outputStream().use { area.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val intent = android.content.Intent(app, com.zendeza.zytnote.pen.activity.OCRActivity::class.java)
            .putExtra("arg_note_key", "n7").putExtra("mapurl", picture.path).putExtra("need_recognize", true)
        // No tap follows setup: with need_recognize set, the test expects recognition to start
        // from the launch alone.
        val ocr = Robolectric.buildActivity(com.zendeza.zytnote.pen.activity.OCRActivity::class.java, intent).setup().get()

        val result = ocr.findViewById<EditText>(R.id.ext_result)
        // Recognition finishes asynchronously, so the text field is waited on until it fills
        // before comparing.
        waitFor("the text is recognised") { result.text.isNotEmpty() }
        assertEquals("HELLO", result.text.toString())
    }

    @Test
    fun acceptingThePrivacyPolicyOpensTheLogin() {
        // setup brings the splash screen to resumed, at which point the white cover view is
        // expected hidden.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.whiteView).visibility)

        splash.findViewById<View>(R.id.btnConfirm).performClick()

        // The started screen is read from Robolectric's record of started activities, without
        // running it.
        assertEquals(NewLoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(NotePrefs.isPrivacyPolicyStatus())
    }

    @Test
    fun theNoteTabListsTheServersNotebooks() {
        signIn()
        // The Diary notebook is created directly on the server before the home screen loads, so
        // the list can show it only by fetching it.
        FolderApi.create().addFolder2(0, NoteBookEntity(0, "").apply { folderName = "Diary"; createTime = "1" }).blockingFirst()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // fragment_tag0 is the tag of the note tab's fragment; the cast fails if that tab is not
        // attached after setup.
        val home = main.supportFragmentManager.findFragmentByTag("fragment_tag0") as NoteHomeFragment
        lateinit var books: RecyclerView
        // The wait expects two items in the paged list, with the server's Diary book at position 0
        // as checked below.
        waitFor("the notebook is listed") {
            books = home.requireView().findViewById(R.id.list_note)
            (books.adapter?.itemCount ?: 0) == 2
        }

        // currentList holds the paged items; the !! calls fail the test if the list or its first
        // slot is not loaded.
        val book = (books.adapter as NoteBookPagingAdapter).currentList!![0]!!
        assertEquals("Diary", book.folderName)
        // The all-notes entry is expected to open the note list screen, checked through the
        // started intent.
        home.requireView().findViewById<View>(R.id.tv_all_notes).performClick()
        assertEquals(PadNoteListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theMeTabReachesTheSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This idle lets pending fragment work finish before the tap; the next one commits the Me
        // tab so it can be found under fragment_tag3.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.radioButtonMe).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val me = main.supportFragmentManager.findFragmentByTag("fragment_tag3") as MeFragment

        // The settings row is expected to launch SystemSetActivity.
        me.requireView().findViewById<View>(R.id.layout_setting).performClick()

        assertEquals(SystemSetActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNoteOpensInTheEditorWithItsStrokes() {
        // The shared cache is initialised, filled and stopped before the editor starts, so the
        // editor has to load the strokes back from what the flush wrote.
        PenCacheManager.getInstance().init(app, "")
        // bookId 9 and pageId 2 match the strokes' book and page below, and the noteId keys the
        // cache opened for it.
        val note = NoteEntity("n1_1").apply { type = "0"; bookId = 9; pageId = 2; noteName = "Shopping" }
        val cache = PenCacheManager.getInstance().openCache(note.noteId)
        // Two strokes of two dots each, down then up, with times 1000 and 1001 and y shifted by
        // the index so they differ.
        repeat(2) { i ->
            cache.addStroke(PenStroke().apply {
                time = 1000L + i; page = 2; bookId = 9; colorHex = "#151515"
                list = mutableListOf(PenDot(10f, 10f + i, 1f, Dot.DotType.PEN_DOWN), PenDot(40f, 30f + i, 1f, Dot.DotType.PEN_UP))
            })
        }
        var written = false
        // The flush reports through its callback; the test waits for the flag before stopping the
        // cache.
        cache.flush { written = true }
        waitFor("the strokes are written") { written }
        PenCacheManager.getInstance().stop()

        val intent = android.content.Intent(app, EditNoteActivity::class.java).putExtra("arg_note_bean", note)
        val editor = Robolectric.buildActivity(EditNoteActivity::class.java, intent).setup().get()
        // The editor reads strokes in the background, so the test waits for both; the time check
        // then confirms they come back in written order.
        waitFor("the editor has read the strokes") { editor.strokes.size == 2 }

        assertEquals("Shopping", editor.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf(1000L, 1001L), editor.strokes.map { it.time })
    }

    @Test
    fun writingWithThePenMakesANoteThatIsSavedWithItsStrokes() {
        PenCacheManager.getInstance().init(app, "")
        // No note extra is passed; the note checked below is the one the editor builds once the
        // pen writes.
        val editor = Robolectric.buildActivity(EditNoteActivity::class.java,
            android.content.Intent(app, EditNoteActivity::class.java).putExtra("is_edit_state", true)).setup().get()
        // The simulated pen writes one stroke on book 12 page 104 (the app's book 1201) once connected.
        val dots = Files.createTempFile("strokes", ".txt").toFile().apply {
            // Each line is one dot ending in its action; down, move and up make one stroke of
            // three dots, which the saved dot file is checked for at the end.
            writeText("12 104 100 200 500 down\n12 104 110 210 500 move\n12 104 120 220 0 up\n")
        }
        // The property is cleared in finally so the setting does not stay in the process for later
        // tests.
        System.setProperty("afpen.strokes", dots.path)
        // The shadows give connect an enabled adapter and BLE support.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        try {
            PenManager.getInstance().connect("60HW-0001", "60:00:00:00:00:01", PenType.TQL_T333)
            // viewModel.modified turning true shows the stroke has reached the editor.
            waitFor("the stroke is written") { editor.viewModel.modified }
        } finally {
            System.clearProperty("afpen.strokes")
        }
        val note = editor.viewModel.note
        assertEquals(1201 to 104, note.bookId to note.pageId)

        // Back press saves the note and finishes the screen; the wait holds until the note row
        // exists.
        editor.onBackPressed()
        val db = RoomAiWriterDatabase.getInstance(app)
        waitFor("the note is saved") { db.noteDao().getNote(note.noteId).isNotEmpty() }
        assertTrue(editor.isFinishing)
        // The new note's creation and its files wait in the queue for the server.
        assertEquals(listOf(100, 101), db.serverQueueDao().getServerQueueByOperateId(note.noteId).map { it.operateType })
        // single fails unless exactly one upload task of the dot-file type exists for the note;
        // its local file holds one JSON stroke per line.
        val dotFile = db.uploadTaskDao().getTasksById(note.noteId).single { it.fileType == FileType.DOT_FILE }
        // One line with three dots, matching the down, move and up written to the pen file.
        assertEquals(listOf(3), java.io.File(dotFile.localPath).readLines().map { PenStroke.fromJson(it)!!.list.size })
    }

    @Test
    fun theConnectedPenIsRenamedForItsNextConnections() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        PenManager.getInstance().connect("60HW-0001", "60:00:00:00:00:01", PenType.TQL_T333)
        // The rename screen is opened only once the pen reports connected.
        waitFor("the pen is connected") { PenManager.getInstance().isPenConnected() }
        val rename = Robolectric.buildActivity(PenNameModifyActivity::class.java).setup().get()

        rename.findViewById<EditText>(R.id.ed_pen_name).setText("Desk pen")
        // complete saves the name and closes the screen; the name is then checked on the live pen
        // info and in the stored pen table, looked up by id and MAC address.
        rename.findViewById<View>(R.id.complete).performClick()

        assertTrue(rename.isFinishing)
        assertEquals("Desk pen", PenManager.getInstance().getPenInfo()!!.name)
        assertEquals("Desk pen", PenDaoUtils.getPenName(app, "60HW-0001", "60:00:00:00:00:01"))
        PenManager.getInstance().setReconnectEnabled(true)
    }

    @Test
    fun aNewLabelIsMadeOnTheServerAndListed() {
        signIn()
        // signIn runs first because creating a label goes to the server.
        val labels = Robolectric.buildActivity(LabelActivity::class.java).setup().get()

        labels.findViewById<View>(R.id.iv_add).performClick()
        // Idling commits the dialog fragment the add button shows, so exactly one CommonDialog is
        // found.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = labels.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        dialog.requireView().findViewById<EditText>(R.id.edt_edit_content).setText("Work")
        dialog.requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()
        // Confirm sends the label to the server and the list fills afterwards, so the test waits
        // for its single row.
        waitFor("the label is listed") { labels.findViewById<ListView>(R.id.label_list).adapter.count == 1 }

        val stored = RoomAiWriterDatabase.getInstance(app).labelDao().getLabelByContent("Work")!!
        // The server's label list, fetched with the stored uid and token, must hold exactly one
        // label, with the same id as the local row.
        val onServer = ApiClient.getInstance().getNoteLabels(hashMapOf("uId" to AccountManager.getUid(), "accessToken" to AccountManager.getAccessToken()))
            .blockingFirst().result.list.map { it.labelId to it.labelName }
        assertEquals(listOf(stored.id to "Work"), onServer)
    }
}
