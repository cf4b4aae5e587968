/*
 * Tests the Note tab's notebook jobs under Robolectric, against a local BackendServer started once
 * for the class: making, listing, deleting and locking notebooks, opening a notebook's notes,
 * deleting selected notes, searching, and choosing a cover. Each test resets the Room singleton
 * and then signs in as its own user, so it starts with an empty database and no server data.
 * Server data is made through the app's request classes, and the screens are then driven by taps.
 * Queued changes are often sent only when a screen opens or resumes, so several tests open or
 * resume a screen before checking the server.
 */
package com.zendeza.zytnote.activity

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.account.NotePrefs
import app.adapter.NoteBookPagingAdapter
import app.adapter.NoteListAdapter
import app.adapter.NoteListAdapter2
import app.dialog.CommonDialog
import app.home.MeFragment
import app.home.NoteHomeFragment
import app.network.ApiClient
import app.network.FolderApi
import app.network.NoteListRequests
import app.network.NoteRequests
import app.network.ServerSetting
import app.notes.viewmodel.NoteBookViewModel2
import com.zendeza.zytnote.R
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.UserEntity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.nio.file.Files
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId

/** Notebooks on the Note tab, the notes in them, search and cover templates. */
@RunWith(RobolectricTestRunner::class)
class NotebookJobsTest {
    companion object {
        private lateinit var server: BackendServer

        @JvmStatic @BeforeClass fun startServer() {
            // One server in a temporary directory serves every test of the class; the property and
            // ApiClient.refresh() point the client at it.
            server = BackendServer.start(Files.createTempDirectory("notebook-server"))
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
            ApiClient.refresh()
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() {
        stopLeftoverSyncLoop()
        // Only the singleton is cleared here; the new database is built in signIn, so each test
        // must sign in before it touches the database.
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }


    /** Each test signs in as its own user, so the server's notebooks and notes start empty. */
    private fun signIn(name: String) {
        // Each test passes its own user name, so that user's server data starts empty.
        val auth = ApiClient.getInstance().authenticate(name, "1234", "", "en", "").blockingFirst().result
        val db = RoomAiWriterDatabase.getInstance(app)
        db.userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
        AccountManager.ensurePenAttribute(db, auth.getuId())
    }

    private fun serverBooks(): List<NoteBookEntity> = NoteListRequests.getInstance().getNoteBooks(20, 0).blockingFirst().result.list

    private fun serverBook(name: String): NoteBookEntity {
        // The notebook is made with the app's folder request and then read back by name, because
        // the returned entity carries the folderId given by the server.
        FolderApi.create().addFolder2(0, NoteBookEntity(0, "").apply { folderName = name; createTime = "1" }).blockingFirst()
        return serverBooks().single { it.folderName == name }
    }

    /** A notebook made on the server (as on the web) at this local time. */
    private fun serverBook(name: String, made: LocalDateTime) {
        // The local time becomes epoch milliseconds in the system zone, so the list, which formats
        // in that same zone, should show the same minutes back.
        ApiClient.getInstance().editFolder(hashMapOf("uId" to AccountManager.getUid(), "accessToken" to AccountManager.getAccessToken(), "folderOperate" to "0",
            "folderName" to name, "createTime" to made.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli().toString(), "bookId" to "-1", "folderType" to "0")).blockingFirst()
    }

    private fun serverNote(name: String, book: NoteBookEntity?) {
        // The note has no id of its own, and a null book leaves it outside any folder, as a loose
        // note.
        NoteRequests.getInstance().createNote(NoteEntity("").apply { noteName = name; type = "0"; folderId = book?.folderId; pageId = 1 }).blockingFirst()
    }

    /**
     * Only the names of the notes the server lists for that book's folder are returned, so checks
     * can compare plain lists of names.
     */
    private fun serverNotes(book: NoteBookEntity): List<String?> = ApiClient.getInstance().getNote(mapOf("uId" to AccountManager.getUid(),
        "accessToken" to AccountManager.getAccessToken(), "number" to "20", "listType" to "0", "folderId" to book.folderId))
        .blockingFirst().result.list.map { it.noteName }

    /** The laid-out row of a list whose name view shows this text. */
    private fun row(list: RecyclerView, nameId: Int, name: String): View {
        // Only rows that are laid out are searched, so a row scrolled off screen is never found.
        // The wait is repeated until the text shows.
        waitFor("$name is shown") { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView?>(nameId)?.text == name } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView?>(nameId)?.text == name }
    }

    /** MainActivity's Note tab once its notebooks have loaded from the server. */
    private fun noteTab(books: Int): Pair<ActivityController<MainActivity>, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // fragment_tag0 is the Note tab's fragment, and the notebook list is the single fragment
        // two levels inside it.
        val home = main.get().supportFragmentManager.findFragmentByTag("fragment_tag0") as NoteHomeFragment
        val list = home.requireView().findViewById<RecyclerView>(R.id.list_note)
        val bookList = home.childFragmentManager.fragments.single().childFragmentManager.fragments.single()
        // A listed notebook also has the list ask for the changes since; the time is kept once they are in.
        waitFor("$books notebooks are listed") {
            // A list is ready when the view model reports SUCCESS and the adapter holds the
            // expected count. With 0 notebooks the last-fetch time is not checked, so noteTab(0)
            // can pass while that time is still 0.
            ViewModelProvider(bookList)[NoteBookViewModel2::class.java].state.value?.status == Status.SUCCESS &&
                (list.adapter as NoteBookPagingAdapter?)?.currentList?.size == books && (books == 0 || NotePrefs.getNoteBookLatestGetTime() != 0L)
        }
        return main to list
    }

    /** The notebook's note list, opened by a tap on the Note tab (which keeps the book's folder for the list). */
    private fun openNotebook(main: ActivityController<MainActivity>, list: RecyclerView, name: String): ActivityController<NoteBookNoteListActivity> {
        // Tapping a row's content view starts the notebook screen, which is then built from the
        // intent that was started.
        row(list, R.id.tv_name, name).findViewById<View>(R.id.content).performClick()
        return Robolectric.buildActivity(NoteBookNoteListActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
    }

    @Test
    fun theAddCellMakesANotebookOnTheServer() {
        signIn("maker")
        val (main, list) = noteTab(0)
        // With no notebooks, the one child laid out is the add cell.
        waitFor("the add cell is laid out") { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.content).performClick()
        val add = Robolectric.buildActivity(AddFolderActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()

        add.findViewById<EditText>(R.id.ed_input).setText("Travel")
        // Finishing saves the notebook locally and opens it, which the next lines check.
        add.findViewById<View>(R.id.tv_finish).performClick()

        // The new notebook opens; its note list sends the queued creation to the server.
        val opened = shadowOf(add).nextStartedActivity
        assertEquals(NoteBookNoteListActivity::class.java.name, opened.component!!.className)
        // Setting up the notebook screen is what sends the queued creation.
        Robolectric.buildActivity(NoteBookNoteListActivity::class.java, opened).setup()
        waitFor("the notebook is on the server") { serverBooks().map { it.folderName } == listOf("Travel") }
    }

    @Test
    fun aNotebookMadeElsewhereShowsWhenTheNoteTabIsShownAgain() {
        signIn("traveller")
        serverBook("Diary")
        val (main, list) = noteTab(1)

        // This notebook is made after the tab has listed its notebooks, so only a fresh load can
        // show it.
        serverBook("Made on the web")
        // Pausing and resuming shows the tab again, which has it load again.
        main.pause().resume()

        waitFor("the notebook is listed") { (list.adapter as NoteBookPagingAdapter).currentList?.size == 2 }
        // The order is not checked, only that both notebooks are listed.
        assertEquals(setOf("Diary", "Made on the web"), (list.adapter as NoteBookPagingAdapter).currentList!!.map { it!!.folderName }.toSet())
    }

    @Test
    fun theNotebookBelowADeletedOneShowsItsOwnTime() {
        signIn("archivist")
        // Three notebooks with different times, so a row that kept the deleted notebook's time
        // would show it.
        serverBook("Work", LocalDateTime.of(2024, 1, 2, 3, 4))
        serverBook("Diary", LocalDateTime.of(2024, 5, 6, 7, 8))
        serverBook("Travel", LocalDateTime.of(2024, 9, 10, 11, 12))
        val (main, list) = noteTab(3)
        // The list view (not the default carousel) shows each notebook's time.
        main.get().findViewById<View>(R.id.iv_show_type).performClick()
        // Offline: each answer from the server has the list redraw all its rows, which would hide a stale one.
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:9/")
        ApiClient.refresh()
        // The finally block points the client back at the test server, even when an assertion
        // fails.
        try {
            row(list, R.id.tv_name, "Diary").findViewById<View>(R.id.content).performLongClick()
            val menu = shadowOf(app).latestPopupWindow.contentView as LinearLayout
            (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.single { it.text == app.getString(R.string.delete_note_dialog_right_button_text) }.performClick()
            // Running the main looper lets the confirmation dialog be added before it is looked
            // up.
            shadowOf(Looper.getMainLooper()).idle()
            val home = main.get().supportFragmentManager.findFragmentByTag("fragment_tag0") as NoteHomeFragment
            // The dialog is shown by the notebook list fragment, so it is found in that fragment's
            // child manager.
            home.childFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
                .requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()

            // Besides the count, the wait needs no pending adapter updates and no running
            // animation, so the view holders read next are settled.
            waitFor("the notebook leaves the list") { (list.adapter as NoteBookPagingAdapter).currentList?.size == 2 && !list.hasPendingAdapterUpdates() && !list.isAnimating }
            val shown = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
                .associate { it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tv_create_time).text.toString() }
            // Each remaining notebook shows the time it was made with, not the time of the deleted
            // notebook.
            assertEquals(mapOf("Travel" to "2024/09/10 11:12", "Work" to "2024/01/02 03:04"), shown)
        } finally {
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
            ApiClient.refresh()
        }
    }

    @Test
    fun theNotebookMenuLocksTheNotebook() {
        signIn("locker")
        serverBook("Diary")
        val (main, list) = noteTab(1)

        row(list, R.id.tv_name, "Diary").findViewById<View>(R.id.content).performLongClick()
        val menu = shadowOf(app).latestPopupWindow.contentView as LinearLayout
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.single { it.text == app.getString(R.string.lock_note_book) }.performClick()

        // The row is looked up again on each poll, so a view that has been bound again is still
        // checked.
        waitFor("the lock shows") { row(list, R.id.tv_name, "Diary").findViewById<View>(R.id.iv_lock).visibility == View.VISIBLE }
        // Opening the notebook sends the queued lock to the server.
        openNotebook(main, list, "Diary")
        // The lock reaches the server only after the notebook screen opens.
        waitFor("the server has the notebook locked") { serverBooks().single().isLocked }
    }

    @Test
    fun aNotebookOpensWithItsNotes() {
        signIn("lister")
        val diary = serverBook("Diary")
        serverNote("Monday", diary)
        serverNote("Tuesday", diary)
        // A note outside the notebook, to show that the notebook's list leaves it out.
        serverNote("Loose page", null)
        val (main, list) = noteTab(1)

        val notes = openNotebook(main, list, "Diary").get()

        val adapter = notes.findViewById<RecyclerView>(R.id.list_note).adapter as NoteListAdapter2
        // Waiting for exactly 2 shows that the loose note was not listed.
        waitFor("the notes are listed") { adapter.currentList?.size == 2 }
        assertEquals(setOf("Monday", "Tuesday"), adapter.currentList!!.map { it!!.noteName }.toSet())
        // The screen's title is the notebook's name.
        assertEquals("Diary", notes.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun selectedNotesAreDeletedOnTheServer() {
        signIn("deleter")
        val diary = serverBook("Diary")
        serverNote("Monday", diary)
        serverNote("Tuesday", diary)
        val (main, books) = noteTab(1)
        val screen = openNotebook(main, books, "Diary")
        val list = screen.get().findViewById<RecyclerView>(R.id.list_note)

        // A long click enters selection mode; the looper is then run so the rows can show their
        // select controls.
        row(list, R.id.tv_title, "Monday").findViewById<View>(R.id.rl).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only Monday is selected, so Tuesday must stay on the server.
        row(list, R.id.tv_title, "Monday").findViewById<View>(R.id.ll_select).performClick()
        // Batch delete asks for confirmation in a CommonDialog, which the looper run on the next
        // line lets appear.
        screen.get().findViewById<View>(R.id.layout_batch_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.get().supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
            .requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()

        // The note leaves the local list first; the server still has it until the queued deletion
        // is sent.
        waitFor("the note leaves the list") { (list.adapter as NoteListAdapter2).currentList?.size == 1 }
        // Coming back to the list sends the queued deletion.
        screen.pause().resume()
        // The server's list for the notebook must then hold only Tuesday.
        waitFor("the note is gone from the server") { serverNotes(diary) == listOf("Tuesday") }
    }

    @Test
    fun aKeywordFindsTheServersNotes() {
        signIn("searcher")
        serverNote("Garden plan", null)
        serverNote("Shopping", null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("fragment_tag0") as NoteHomeFragment
        home.requireView().findViewById<View>(R.id.iv_search).performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        // Sending the IME_ACTION_GO editor action runs the search, as the keyboard's go key would.
        search.findViewById<EditText>(R.id.edt_search).apply { setText("plan") }.onEditorAction(EditorInfo.IME_ACTION_GO)

        val results = search.findViewById<RecyclerView>(R.id.list_search_result).adapter as NoteListAdapter
        // The paged list can hold null items, so the wait is for the first item that has a name.
        waitFor("the note is found") { results.currentList?.any { it?.noteName != null } == true }
        // Nulls are dropped, and only the note whose name holds "plan" may be found.
        assertEquals(listOf("Garden plan"), results.currentList!!.mapNotNull { it?.noteName })
    }

    @Test
    fun aChosenCoverIsSavedOnTheServer() {
        signIn("designer")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The looper runs before and after the tab switch, so the Me tab's fragment
        // (fragment_tag3) exists and is laid out before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.radioButtonMe).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (main.supportFragmentManager.findFragmentByTag("fragment_tag3") as MeFragment).requireView().findViewById<View>(R.id.layout_template).performClick()
        val templates = Robolectric.buildActivity(MyTemplateActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val covers = templates.findViewById<RecyclerView>(R.id.rv_template)
        // Two given covers and the upload cell; the first cover is chosen until another is saved.
        waitFor("the covers are listed") { covers.adapter!!.itemCount == 3 && covers.childCount == 3 }

        // Tapping the second cover chooses it in place of the first.
        covers.getChildAt(1).performClick()
        // menu_eidt is the screen's save item: it saves the choice and finishes the screen, which
        // the next wait checks.
        shadowOf(templates).clickMenuItem(R.id.menu_eidt)

        waitFor("the screen closes") { templates.isFinishing }
        val onServer = ApiClient.getInstance().queryCovers(AccountManager.getUid(), AccountManager.getAccessToken(), "0").blockingFirst().result.covers
        // Each cover's choose flag, in server order: the first is now unchosen and the second is
        // chosen.
        assertEquals(listOf(0, 1), onServer.map { it.choose })
    }
}
