package com.zendeza.zytnote.activity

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
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.zytnote.NewLoginActivity
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.UserEntity
import com.zendeza.zytnote.user.setting.LabelActivity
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
import stubs.server.BackendServer
import java.nio.file.Files
import java.time.Duration

/** The start, the home tabs, the note editor and label management (issue 14's jobs). */
@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
    companion object {
        private lateinit var server: BackendServer

        @JvmStatic @BeforeClass fun startServer() {
            server = BackendServer.start(Files.createTempDirectory("screens-server"))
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

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting until $what", System.currentTimeMillis() < end)
            // Delayed posts (the stroke view's redraw) need the main clock to move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun signIn() {
        val auth = ApiClient.getInstance().authenticate("reader", "1234", "", "en", "").blockingFirst().result
        RoomAiWriterDatabase.getInstance(app).userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
    }

    @Test
    fun acceptingThePrivacyPolicyOpensTheLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.whiteView).visibility)

        splash.findViewById<View>(R.id.btnConfirm).performClick()

        assertEquals(NewLoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertFalse(NotePrefs.isPrivacyPolicyStatus())
    }

    @Test
    fun theNoteTabListsTheServersNotebooks() {
        signIn()
        FolderApi.create().addFolder2(0, NoteBookEntity(0, "").apply { folderName = "Diary"; createTime = "1" }).blockingFirst()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("fragment_tag0") as NoteHomeFragment
        lateinit var books: RecyclerView
        waitFor("the notebook is listed") {
            books = home.requireView().findViewById(R.id.list_note)
            (books.adapter?.itemCount ?: 0) == 2
        }

        val book = (books.adapter as NoteBookPagingAdapter).currentList!![0]!!
        assertEquals("Diary", book.folderName)
        home.requireView().findViewById<View>(R.id.tv_all_notes).performClick()
        assertEquals(PadNoteListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theMeTabReachesTheSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.radioButtonMe).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val me = main.supportFragmentManager.findFragmentByTag("fragment_tag3") as MeFragment

        me.requireView().findViewById<View>(R.id.layout_setting).performClick()

        assertEquals(SystemSetActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNoteOpensInTheEditorWithItsStrokes() {
        PenCacheManager.getInstance().init(app, "")
        val note = NoteEntity("n1_1").apply { type = "0"; bookId = 9; pageId = 2; noteName = "Shopping" }
        val cache = PenCacheManager.getInstance().openCache(note.noteId)
        repeat(2) { i ->
            cache.addStroke(PenStroke().apply {
                time = 1000L + i; page = 2; bookId = 9; colorHex = "#151515"
                list = mutableListOf(PenDot(10f, 10f + i, 1f, Dot.DotType.PEN_DOWN), PenDot(40f, 30f + i, 1f, Dot.DotType.PEN_UP))
            })
        }
        var written = false
        cache.flush { written = true }
        waitFor("the strokes are written") { written }
        PenCacheManager.getInstance().stop()

        val intent = android.content.Intent(app, EditNoteActivity::class.java).putExtra("arg_note_bean", note)
        val editor = Robolectric.buildActivity(EditNoteActivity::class.java, intent).setup().get()
        waitFor("the editor has read the strokes") { editor.strokes.size == 2 }

        assertEquals("Shopping", editor.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf(1000L, 1001L), editor.strokes.map { it.time })
    }

    @Test
    fun aNewLabelIsMadeOnTheServerAndListed() {
        signIn()
        val labels = Robolectric.buildActivity(LabelActivity::class.java).setup().get()

        labels.findViewById<View>(R.id.iv_add).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = labels.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        dialog.requireView().findViewById<EditText>(R.id.edt_edit_content).setText("Work")
        dialog.requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()
        waitFor("the label is listed") { labels.findViewById<ListView>(R.id.label_list).adapter.count == 1 }

        val stored = RoomAiWriterDatabase.getInstance(app).labelDao().getLabelByContent("Work")!!
        val onServer = ApiClient.getInstance().getNoteLabels(hashMapOf("uId" to AccountManager.getUid(), "accessToken" to AccountManager.getAccessToken()))
            .blockingFirst().result.list.map { it.labelId to it.labelName }
        assertEquals(listOf(stored.id to "Work"), onServer)
    }
}
