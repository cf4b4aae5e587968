/*
 * Drives the photo and scan screens end to end under Robolectric with native graphics, against a
 * stub backend server and object store that start once per class. A shadow replaces
 * Camera.takePicture, so every shot yields the same rotated JPEG of printed text, and the tests
 * check cropping, filters, text recognition, PDF and Word output and saved notes on real pixels.
 * Before each test, freshDatabase resets process-wide singletons by reflection and links the app's
 * fixed storage folder to the current test's storage, so the files the app writes and the files
 * the file provider serves are in one place. The next helper builds each screen from the intent
 * the previous screen started and keeps its controller for later lifecycle calls. Server-side
 * effects are polled through serverNotes, server.operations and the stub's bucket folder.
 */
package com.zendeza.zytnote.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import app.account.AccountManager
import app.account.NotePrefs
import app.download.OssFileManager
import app.home.ApplicationFragment
import app.home.NoteHomeFragment
import app.util.ImageUtils2
import app.util.PermissionUtils
import app.network.ApiClient
import app.network.FolderApi
import app.network.NoteListRequests
import app.network.ServerSetting
import com.zendeza.zytnote.R
import com.zendeza.zytnote.camera.CameraPreview
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.NoteEntity
import com.zendeza.zytnote.room.bean.UserEntity
import com.zendeza.zytnote.scan.ScanImageCropActivity
import com.zendeza.zytnote.scan.ScanPdfPreviewActivity
import com.zendeza.zytnote.widget.pickarea.view.ZoomDragView
import com.luck.picture.lib.entity.LocalMedia
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.zendeza.zytnote.scan.ScanWordPreviewActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import stubs.server.BackendServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.util.zip.ZipFile
import java.time.Duration

/** Photo notes, scans, OCR of photos, sharing, renaming and deleting in the photo editor, and usage records. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhotoJobsTest.PageCamera::class])
class PhotoJobsTest {
    /** The device's camera: each shot is a JPEG of a printed line, turned as a portrait sensor delivers it. */
    @Implements(Camera::class)
    class PageCamera : ShadowCamera() {
        /**
         * Robolectric injects the Camera object this shadow belongs to, and it is passed back to
         * the JPEG callback.
         */
        @RealObject lateinit var real: Camera

        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            // A 1000×700 white page with one line of black, anti-aliased, 120-size text whose
            // baseline sits at y=380.
            val page = Bitmap.createBitmap(1000, 700, Bitmap.Config.ARGB_8888)
            Canvas(page).apply {
                drawColor(Color.WHITE)
                drawText("HELLO WORLD", 80f, 380f, Paint().apply { textSize = 120f; isAntiAlias = true })
            }
            // Rotating by -90° turns the 1000×700 page into a 700×1000 bitmap, so the app receives
            // a portrait image with its text running sideways.
            val turned = Bitmap.createBitmap(page, 0, 0, page.width, page.height, Matrix().apply { postRotate(-90f) }, true)
            // Compressed at quality 95; only the JPEG callback is called, and the shutter and raw
            // callbacks are never used.
            val bytes = ByteArrayOutputStream().also { turned.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
            jpeg?.onPictureTaken(bytes, real)
        }
    }

    companion object {
        private lateinit var server: BackendServer

        /**
         * The same server setup as the pen tests, with a separate temporary data directory.
         */
        @JvmStatic @BeforeClass fun startServer() {
            server = BackendServer.start(Files.createTempDirectory("photo-server"))
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl())
            ApiClient.refresh()
        }

        /**
         * Stops the server after the last test of the class.
         */
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() {
        stopLeftoverSyncLoop()
        // The database and the loading dialog are process-wide; each test starts without either.
        RoomAiWriterDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        com.zendeza.zytnote.widget.LoadingDialog::class.java.getDeclaredField("currentDialog").apply { isAccessible = true }.set(null, null)
        // The app's folders were fixed when its classes first loaded, in an earlier test's storage; as on a
        // device (one storage for the process) they lead to this test's storage, which the file provider serves.
        val fixed = File(com.zendeza.lib.pen.cache.FileUtils.docDir).parentFile!!
        val now = app.getExternalFilesDir(null)!!
        // For example, if the first test's storage was A and this test's storage is B, A is
        // deleted and recreated as a symbolic link to B, so paths built from docDir resolve inside
        // B.
        if (fixed.absolutePath != now.absolutePath) {
            fixed.deleteRecursively()
            // Only the parent has to exist for createSymbolicLink; the link itself takes the place
            // of the deleted folder.
            fixed.parentFile!!.mkdirs()
            Files.createSymbolicLink(fixed.toPath(), now.toPath())
        }
        // Replaces FileProvider's static cache of path strategies with an empty map, so the
        // provider rebuilds them against this test's application and storage.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        // The object-store client is made once per process, for the server of the first class that used it.
        OssFileManager.getInstance().initClient()
    }

    /**
     * Passes a limit of 20 to the three-argument waitFor.
     */
    private fun waitFor(what: String, done: () -> Boolean) = waitFor(what, 20, done)

    private fun signIn(): String {
        val auth = ApiClient.getInstance().authenticate("reader", "1234", "", "en", "").blockingFirst().result
        val db = RoomAiWriterDatabase.getInstance(app)
        db.userDao().insert(UserEntity().apply { uid = auth.getuId(); accessToken = auth.accessToken })
        AccountManager.ensurePenAttribute(db, auth.getuId())
        // The uid is returned so tests can query the server's operation counts for this user.
        return auth.getuId()
    }

    /** The launch: the privacy policy accepted, the main screen opens on the note tab. */
    private fun startApp(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The confirm button accepts the policy, and the intent the splash then starts is taken
        // from its shadow to build MainActivity.
        splash.findViewById<View>(R.id.btnConfirm).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Idling lets the main screen's pending fragment transactions finish before tabs are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** Main → Application tab → Scan: the camera as a device with a legacy-level camera gets it (Camera1), its preview surface made. */
    private fun openCameraFromScan(main: MainActivity = startApp()): CameraActivity {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
        // The camera is registered before the Scan tap, because the camera screen is built from
        // the intent that tap starts.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        main.findViewById<View>(R.id.radioButtonApplication).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The Application tab's fragment is found under fragment_tag1 once the radio button has
        // been clicked.
        val tab = main.supportFragmentManager.findFragmentByTag("fragment_tag1") as ApplicationFragment
        tab.requireView().findViewById<View>(R.id.img_scan).performClick()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val preview = camera.findViewById<CameraPreview>(R.id.camera_preview)
        // Robolectric gives the SurfaceView no real surface, so this callback is called directly
        // with the preview's own holder.
        preview.surfaceCreated(preview.holder)
        return camera
    }

    /**
     * Waits for the next activity the given screen starts, checks that it is a T, and builds it
     * from that exact intent.
     */
    private inline fun <reified T : android.app.Activity> next(from: android.app.Activity): T {
        lateinit var intent: android.content.Intent
        // peek leaves the intent in the queue, so this polling can run repeatedly without losing
        // it.
        waitFor("${T::class.java.simpleName} is started") { shadowOf(from).peekNextStartedActivity()?.let { intent = it } != null }
        // This removes the intent from the queue, so a later call to next on the same activity
        // waits for a new start.
        shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        // The controller is stored under the activity so a test can later drive its lifecycle, as
        // the notebook test does with pause().resume().
        return Robolectric.buildActivity(T::class.java, intent).setup().also { controllers[it.get()] = it }.get()
    }

    /**
     * Filled only by next, with one entry per built activity.
     */
    private val controllers = mutableMapOf<android.app.Activity, org.robolectric.android.controller.ActivityController<*>>()

    @Test
    fun aPhotoBecomesAPhotoNote() {
        val uid = signIn()
        // The server's count of operation type 1 for this user before the shot; the test later
        // expects exactly one more.
        val scans = server.operations(uid, 1)
        val main = startApp()
        val camera = openCameraFromScan(main)
        camera.findViewById<View>(R.id.shutter_button).performClick()

        val tailor = next<PhotoTailorActivity>(camera)
        // The crop view gets its drawable only after the photo has been loaded, so the test polls
        // for it.
        waitFor("the photo is shown for cropping") { tailor.findViewById<me.pqpo.smartcropperlib.view.CropImageView>(R.id.cv).drawable != null }
        tailor.findViewById<View>(R.id.tv_next).performClick()
        val special = next<PhotoSpecialActivity>(tailor)
        // The filter strip counts as ready once it holds four children.
        waitFor("the filters are made") { special.findViewById<android.widget.LinearLayout>(R.id.ll_container)?.childCount == 4 }
        special.findViewById<View>(R.id.tv_finish).performClick()

        val db = RoomAiWriterDatabase.getInstance(app)
        waitFor("the photo note is saved") { special.isFinishing }
        // Exactly one note of type "1" must exist, the one just saved.
        val note = db.noteDao().getNoteType("1").single()
        waitFor("the scan is counted") { server.operations(uid, 1) == scans + 1 }
        // That note's queued server operations must be types 100 and 101, in this order.
        assertEquals(listOf(100, 101), db.serverQueueDao().getServerQueueByOperateId(note.noteId).map { it.operateType })

        // Note tab → All notes syncs: the note is made on the server, and the photo becomes its picture.
        val earlier = serverNotes().map { it.noteId }
        (main.supportFragmentManager.findFragmentByTag("fragment_tag0") as NoteHomeFragment).requireView().findViewById<View>(R.id.tv_all_notes).performClick()
        next<PadNoteListActivity>(main)
        waitFor("the server note has the photo as its picture") {
            val key = serverNotes().singleOrNull { it.noteId !in earlier }?.imageFiles?.preview?.objectKey
            // The preview's object key must name a file in the stub's bucket folder that decodes
            // as a bitmap, so real image bytes were uploaded.
            key != null && BitmapFactory.decodeFile(server.dataDir().resolve("oss/zytnote-bucket/$key").toString()) != null
        }
    }

    @Test
    fun aPhotoOfAPageIsReadAsTextAndSharedAsWord() {
        signIn()
        val camera = openCameraFromScan()
        // With tab index 3 selected, the flow after PhotoSpecialActivity leads to
        // ScanWordPreviewActivity instead of saving a note.
        camera.findViewById<com.google.android.material.tabs.TabLayout>(R.id.type_tabs).getTabAt(3)!!.select()
        camera.findViewById<View>(R.id.shutter_button).performClick()

        val tailor = next<PhotoTailorActivity>(camera)
        waitFor("the photo is shown for cropping") { tailor.findViewById<me.pqpo.smartcropperlib.view.CropImageView>(R.id.cv).drawable != null }
        tailor.findViewById<View>(R.id.tv_next).performClick()
        val special = next<PhotoSpecialActivity>(tailor)
        waitFor("the filters are made") { special.findViewById<android.widget.LinearLayout>(R.id.ll_container)?.childCount == 4 }
        special.findViewById<View>(R.id.tv_finish).performClick()
        val words = next<ScanWordPreviewActivity>(special)
        val result = words.findViewById<EditText>(R.id.et_result)
        waitFor("the text is recognised") { result.text.isNotEmpty() }
        // The recognised text must match the drawn line exactly.
        assertEquals("HELLO WORLD", result.text.toString())

        bindFileDownloader(app)
        words.findViewById<View>(R.id.btnShare).performClick()
        lateinit var chooser: Intent
        // Sharing starts a chooser, and its EXTRA_INTENT holds the actual send intent.
        waitFor("the Word file is shared") { shadowOf(words).nextStartedActivity?.let { chooser = it } != null }
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // docDir/share must hold exactly one file, and the last segment of the shared stream URI
        // must be its name.
        val doc = File(com.zendeza.lib.pen.cache.FileUtils.docDir, "share").listFiles()!!.single()
        assertEquals(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment, doc.name)
        // A .docx file is a zip archive, and its body text is in word/document.xml, which must
        // contain the recognised line.
        val text = ZipFile(doc).use { z -> z.getInputStream(z.getEntry("word/document.xml")).reader().readText() }
        assertTrue(text, text.contains("HELLO WORLD"))
    }

    @Test
    fun theStsCredentialsFetchedAtTheStartLetTheObjectStoreBeRead() {
        val uid = signIn()
        startApp()
        // The prefix has a default until the credentials' answer stores the user's own.
        waitFor("the credentials are kept") { NotePrefs.getOssImgFilePrefix() == "yibiji/app/$uid/image" }

        // The client is rebuilt here, after the credentials have been stored.
        OssFileManager.getInstance().initClient()
        var link: String? = null
        // link is set from the callback and opened on the next line.
        OssFileManager.getInstance().getSignedUrl("cover", "covers/default/0-0.png") { link = it }
        val cover = URL(link).openStream().use { BitmapFactory.decodeStream(it) }
        // The default cover must decode to 120 pixels wide by 160 high.
        assertEquals(120 to 160, cover.width to cover.height)
    }

    @Test
    fun thePickedAreaIsCutFromThePageTheUserSees() {
        // A page narrower than the view is centred with a margin above and below it.
        val page = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            // Each pixel records its own position (red = 2x, green = 2y), so a crop taken from the
            // wrong place cannot match.
            for (y in 0 until 100) for (x in 0 until 100) setPixel(x, y, Color.rgb(x * 2, y * 2, 0))
        }
        val view = ZoomDragView(app, null)
        view.setImageBitmap(page)
        // At 400×600, the 100×100 page scales four times to 400×400 and is centred, leaving 600 −
        // 400 = 200 px split as 100 above and 100 below.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 600)

        // The frame starts 100 px in from the page's sides and 3/7 of its height (400 px shown) below its top.
        val crop = view.getCroppedBitmap()
        // At the 4× scale, 100 view px is 25 page px and 3/7 of 400 ≈ 171 view px is about 42 page
        // px; the 50×14 crop corresponds to a 200×56 px frame.
        assertTrue(crop.sameAs(Bitmap.createBitmap(page, 25, 42, 50, 14)))
    }

    @Test
    fun aScannedDocumentIsCroppedIntoAPdf() {
        val pages = (1..2).map { i ->
            val file = File(app.cacheDir, "page$i.jpg")
            // Two plain white 300×400 JPEGs are written into the cache directory as the pages.
            file.outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            LocalMedia().apply { path = file.path }
        }
        // The pages travel as an ArrayList extra named imagePaths, together with optionType 1.
        val intent = Intent(app, ScanImageCropActivity::class.java).putExtra("imagePaths", ArrayList(pages)).putExtra("optionType", 1)
        val crop = Robolectric.buildActivity(ScanImageCropActivity::class.java, intent).setup().get()
        // The pages are loaded asynchronously, so the test waits until there is one crop entry per
        // page.
        waitFor("both pages are loaded") { cropBeans(crop) == 2 }

        crop.findViewById<View>(R.id.tvNext).performClick()
        val preview = next<ScanPdfPreviewActivity>(crop)
        // ISO-8859-1 maps each byte to exactly one character, so the binary PDF can be searched as
        // text.
        val pdf = File(preview.intent.getStringExtra("pdfPath")!!).readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF"))
        // A page tree with Count 2 shows that both images became pages.
        assertTrue(pdf.contains("/Type /Pages /Count 2"))
    }

    /**
     * Reads the size of the activity's private cropBeans list by reflection.
     */
    private fun cropBeans(crop: ScanImageCropActivity) =
        (ScanImageCropActivity::class.java.getDeclaredField("cropBeans").apply { isAccessible = true }.get(crop) as List<*>).size

    /** A photo note of the signed-in user, in a notebook on the server, with its picture fetched into the note's cache. */
    private fun photoNote(folderId: String? = null): NoteEntity {
        // The note is created on the server first; a null folder is sent as an empty folderId.
        val params = hashMapOf("uId" to AccountManager.getUid(), "accessToken" to AccountManager.getAccessToken(), "noteOperate" to "0",
            "type" to "1", "noteName" to "Receipt", "folderId" to (folderId ?: ""))
        // The server answers with a list of ids, and single() requires exactly one.
        val id = ApiClient.getApiService().editNote(params).blockingFirst().result.noteId.single()
        val note = NoteEntity(id).apply { type = "1"; noteName = "Receipt"; this.folderId = folderId; createTime = System.currentTimeMillis() }
        // A solid blue 300×200 PNG is written to the note's thumbnail path, with its folder
        // created first; the tests check its blue centre pixel and, after a turn, its 200×300
        // size.
        File(com.zendeza.lib.pen.cache.PenCacheManager.getInstance().getThumbnailPath(id)).apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The same note is also saved in the local database with its server id.
        RoomAiWriterDatabase.getInstance(app).noteDao().insert(note)
        return note
    }

    @Test
    fun aPhotoNoteInANotebookOpensInThePhotoEditorAndItsTurnReachesTheServer() {
        signIn()
        // The notebook is created on the server, and its numeric id becomes the string folderId.
        val folder = FolderApi.create().addFolder2(0, com.zendeza.zytnote.room.bean.NoteBookEntity(0, "").apply { folderName = "Receipts"; createTime = "1" })
            .blockingFirst().result.folderId.toString()
        val main = startApp()
        val note = photoNote(folder)
        val home = main.supportFragmentManager.findFragmentByTag("fragment_tag0") as NoteHomeFragment
        val books = home.requireView().findViewById<RecyclerView>(R.id.list_note)
        // The list fills asynchronously, so the test waits until position 0 holds a notebook row.
        waitFor("the notebook is listed") { books.findViewHolderForAdapterPosition(0) is app.adapter.NoteBookViewHolder }
        books.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(com.afpensdk.R.id.content).performClick()
        val list = next<NoteBookNoteListActivity>(main)
        val rows = list.findViewById<RecyclerView>(R.id.list_note)
        waitFor("the photo note is listed") { rows.findViewHolderForAdapterPosition(0) is app.adapter.NoteViewHolder2 }

        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rl).performClick()
        val editor = next<EditPhotoActivity>(list)
        // The editor must have opened the note that was just created.
        assertEquals(note.noteId, editor.note.noteId)
        waitFor("the photo is shown") { editor.findViewById<View>(R.id.ll_rotate).visibility == View.VISIBLE }
        val shown = (editor.findViewById<android.widget.ImageView>(R.id.doodle_view).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // The centre pixel (150, 100) of the 300×200 picture must be the blue written earlier.
        assertEquals(Color.BLUE, shown.getPixel(150, 100))

        // Turned and kept, then back in the notebook, which syncs as it shows: the server has the turned picture.
        editor.findViewById<View>(R.id.ll_rotate).performClick()
        editor.findViewById<View>(R.id.img_finish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Finishing brings up a CommonDialog, and its confirm button is tapped.
        editor.supportFragmentManager.fragments.filterIsInstance<app.dialog.CommonDialog>().single().requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()
        waitFor("the turned photo is kept") { editor.isFinishing }
        // The stored controller takes the notebook list through pause and resume, the showing that
        // the comment above counts on to sync.
        controllers.getValue(list).pause().resume()
        waitFor("the turned picture is on the server") {
            val key = serverNotes().single { it.noteId == note.noteId }.imageFiles?.preview?.objectKey
            // After one 90° turn, the 300×200 picture must be stored on the server as 200×300.
            key != null && BitmapFactory.decodeFile(server.dataDir().resolve("oss/zytnote-bucket/$key").toString())?.let { it.width to it.height } == (200 to 300)
        }
    }

    /** A photo note of the signed-in user, opened in the photo editor with its picture shown. */
    private fun openPhotoNote(): EditPhotoActivity {
        signIn()
        startApp()
        val note = photoNote()
        // The note is passed in the arg_note_bean extra.
        val editor = Robolectric.buildActivity(EditPhotoActivity::class.java, Intent(app, EditPhotoActivity::class.java).putExtra("arg_note_bean", note)).setup().get()
        waitFor("the photo is shown") { editor.findViewById<View>(R.id.ll_rotate).visibility == View.VISIBLE }
        return editor
    }

    /** The editor closed, the list of all notes shows and syncs. */
    private fun backToTheList(editor: EditPhotoActivity) {
        waitFor("the editor closes") { editor.isFinishing }
        Robolectric.buildActivity(PadNoteListActivity::class.java).setup()
    }

    private fun serverNotes() = NoteListRequests.create().getLatestNotes(20, 0).blockingFirst().result.list

    @Test
    fun aPhotoNoteRenamedInThePhotoEditorHasItsNewNameOnTheServer() {
        val editor = openPhotoNote()

        editor.findViewById<View>(R.id.tv_title).performClick()
        // The title tap starts InputTitleActivity for a result, and the request is read from the
        // editor's shadow.
        val request = shadowOf(editor).nextStartedActivityForResult
        val title = Robolectric.buildActivity(InputTitleActivity::class.java, request.intent).setup().get()
        title.findViewById<EditText>(R.id.edt_note_name).setText("Invoice")
        shadowOf(title).clickMenuItem(R.id.menu_save)
        // Robolectric does not pass results between separately built activities, so the title
        // screen's result code and intent are handed to the editor directly.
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
        val rows = shadowOf(app).latestPopupWindow.contentView as android.view.ViewGroup
        // The more-menu popup's content is a group of text rows, and the row whose text is the
        // delete string is clicked.
        rows.children.single { (it as android.widget.TextView).text == app.getString(R.string.delete_note_dialog_right_button_text) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Deleting asks for confirmation in a CommonDialog, which is confirmed here.
        editor.supportFragmentManager.fragments.filterIsInstance<app.dialog.CommonDialog>().single().requireView().findViewById<View>(R.id.btnDialogConfirm).performClick()
        backToTheList(editor)

        waitFor("the note is gone from the server") { serverNotes().none { it.noteId == editor.note.noteId } }
    }

    @Test
    fun aPhotoNoteIsSharedAsPdf() {
        val editor = openPhotoNote()
        // Media permissions are granted before the share is tapped.
        shadowOf(app).grantPermissions(*PermissionUtils.mediaPermissions)

        shadowOf(editor).clickMenuItem(R.id.menu_share)
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.layout_share_pdf).performClick()

        // The chooser's EXTRA_INTENT is the send intent, which must carry the PDF type.
        val send = shadowOf(editor).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        // The stream URI is opened through the content resolver, and its bytes must begin with the
        // PDF header.
        val pdf = app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
        assertTrue(String(pdf, Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    @Test
    fun anIdCardScanCountsAsAScanOnTheServer() {
        val uid = signIn()
        // The count before the scan, to compare against afterwards.
        val scans = server.operations(uid, 1)
        val camera = openCameraFromScan()
        // With tab index 0 selected, two shots lead to CertificatePicsPreviewActivity.
        camera.findViewById<com.google.android.material.tabs.TabLayout>(R.id.type_tabs).getTabAt(0)!!.select()
        camera.findViewById<View>(R.id.shutter_button).performClick()
        // The first shot must be saved as positive.jpg in certificateDir before the second tap.
        waitFor("the front is taken") { File(ImageUtils2.certificateDir, "positive.jpg").exists() }
        Thread.sleep(1100) // the shutter ignores a second tap within a second
        camera.findViewById<View>(R.id.shutter_button).performClick()

        val sheet = next<CertificatePicsPreviewActivity>(camera)
        // Both sides count as combined once the image view holds a BitmapDrawable.
        waitFor("both sides are combined") { sheet.findViewById<android.widget.ImageView>(R.id.combine_certificate).drawable is android.graphics.drawable.BitmapDrawable }
        sheet.findViewById<View>(R.id.complete_tv).performClick()
        waitFor("the scan is counted") { server.operations(uid, 1) == scans + 1 }
        // Saving the sheet must leave exactly one note of type "1".
        waitFor("the sheet is saved as a photo note") { RoomAiWriterDatabase.getInstance(app).noteDao().getNoteType("1").size == 1 }
    }
}
