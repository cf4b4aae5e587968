package com.zendeza.zytnote.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import app.account.AccountManager
import app.download.OssFileManager
import app.network.ApiClient
import app.network.NoteListRequests
import app.network.ServerSetting
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.UserEntity
import org.junit.AfterClass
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
import java.io.File
import java.nio.file.Files

/** A signed-in user's photo note renamed and deleted in the photo editor, and the server told (job J29). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoNoteEditJobsTest {
    companion object {
        private lateinit var server: BackendServer

        @JvmStatic @BeforeClass fun startServer() {
            server = BackendServer.start(Files.createTempDirectory("photo-edit-server"))
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
            ApiClient.refresh()
        }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        stopLeftoverSyncLoop()
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        com.zendeza.zytnote.widget.LoadingDialog::class.java.getDeclaredField("currentDialog").apply { isAccessible = true }.set(null, null)
        val auth = ApiClient.getInstance().authenticate("reader", "1234", "", "en", "").blockingFirst().result
        val db = RoomAiWriterDatabase.getInstance(app)
        db.userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
        AccountManager.ensurePenAttribute(db, auth.getuId())
        PenCacheManager.getInstance().init(app, auth.getuId()) // as the note tab does
        OssFileManager.getInstance().initClient()
    }

    private fun waitFor(what: String, done: () -> Boolean) = waitFor(what, 20, done)

    private fun serverNotes() = NoteListRequests.create().getLatestNotes(20, 0).blockingFirst().result.list

    /** A photo note of the user on the server, its picture in the note's cache, open in the photo editor. */
    private fun openPhotoNote(): EditPhotoActivity {
        val params = hashMapOf("uId" to AccountManager.getUid(), "accessToken" to AccountManager.getAccessToken(), "noteOperate" to "0",
            "type" to "1", "noteName" to "Receipt", "folderId" to "")
        val id = ApiClient.getApiService().editNote(params).blockingFirst().result.noteId.single()
        val note = NoteEntity(id).apply { type = "1"; noteName = "Receipt"; createTime = System.currentTimeMillis() }
        File(PenCacheManager.getInstance().getThumbnailPath(id)).apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        RoomAiWriterDatabase.getInstance(app).noteDao().insert(note)
        val editor = Robolectric.buildActivity(EditPhotoActivity::class.java, Intent(app, EditPhotoActivity::class.java).putExtra("arg_note_bean", note)).setup().get()
        waitFor("the photo is shown") { editor.findViewById<View>(R.id.ll_rotate).visibility == View.VISIBLE }
        return editor
    }

    /** The editor closed, the list of all notes shows and syncs. */
    private fun backToTheList(editor: EditPhotoActivity) {
        waitFor("the editor closes") { editor.isFinishing }
        Robolectric.buildActivity(PadNoteListActivity::class.java).setup()
    }

    @Test
    fun aPhotoNoteRenamedInThePhotoEditorHasItsNewNameOnTheServer() {
        val editor = openPhotoNote()

        editor.findViewById<View>(R.id.tv_title).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        val title = Robolectric.buildActivity(InputTitleActivity::class.java, request.intent).setup().get()
        title.findViewById<EditText>(R.id.edt_note_name).setText("Invoice")
        shadowOf(title).clickMenuItem(R.id.menu_save)
        shadowOf(editor).receiveResult(request.intent, shadowOf(title).resultCode, shadowOf(title).resultIntent)
        editor.onBackPressed()
        backToTheList(editor)

        waitFor("the server has the new name") { serverNotes().single { it.noteId == editor.note.noteId }.noteName == "Invoice" }
    }

    @Test
    fun aPhotoNoteDeletedInThePhotoEditorIsGoneFromTheServer() {
        val editor = openPhotoNote()

        shadowOf(editor).clickMenuItem(R.id.menu_more)
        shadowOf(Looper.getMainLooper()).idle()
        val rows = shadowOf(app).latestPopupWindow.contentView as ViewGroup
        rows.children.single { (it as TextView).text == app.getString(R.string.delete_note_dialog_right_button_text) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        editor.supportFragmentManager.fragments.filterIsInstance<app.dialog.CommonDialog>().single().requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()
        backToTheList(editor)

        waitFor("the note is gone from the server") { serverNotes().none { it.noteId == editor.note.noteId } }
    }
}
