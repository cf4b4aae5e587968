/*
 * Checks separate rules of shared helpers: note folders and thumbnails, the ordering of batch
 * share files, EXIF rotation, pen colour lookup, dp conversion and the click debounce. The hdpi
 * qualifier fixes the density at 1.5 for the dp checks. Native graphics mode makes bitmaps
 * compress and decode real pixels. Before each test, setUp stores the application in
 * AppContextHolder, so that helpers reading it find a context.
 */
package app.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.exifinterface.media.ExifInterface
import app.share.ShareBitmapUtil
import color.ColorResolver
import com.zendeza.lib.pen.cache.FileUtils
import com.zendeza.lib.pen.constants.PaletteColor
import com.zendeza.zytnote.widget.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The rules of the shared helpers that photo notes, sharing, pens and the scan screens rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class, qualifiers = "hdpi")
class SharedHelperRulesTest {

    /**
     * A getter, so each use reads whichever application Robolectric set up for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Must run before any helper call, since helpers read the context from this holder rather
        // than from a parameter.
        AppContextHolder.appContext = context
    }

    @Test
    @Config(application = com.zendeza.zytnote.MyApplication::class) // the app, with no user stored: a guest's note
    fun localNoteFolderGivesBackItsIdAndHoldsThumbnailAndOrigin() {
        // The id starts with "_", so cutting the folder name at its first "_" returns the whole
        // id, provided nothing before it contains an underscore.
        val noteId = "_1700000000000"
        val thumbnail = File(ImageUtils2.saveTouristJpg(context, noteId, bitmap(8, 8), 1, false))
        // Kind 2 is expected to name the origin picture in the same folder as the thumbnail saved
        // above.
        val origin = File(ImageUtils2.getPicPath(context, noteId, 2))

        // The local note list reads the id back from the folder name, from its first "_".
        val folder = thumbnail.parentFile!!
        assertEquals(ImageUtils2.getTouristDir(context), folder.parent)
        assertEquals(noteId, folder.name.substring(folder.name.indexOf("_")))
        assertEquals(folder, origin.parentFile)
        assertTrue(thumbnail.name.contains("thumbnail") && origin.name.contains("Origin"))
        assertNotNull(thumbnail.inputStream().use { BitmapFactory.decodeStream(it) })
    }

    @Test
    fun batchPagesReadBackInSelectionOrder() {
        // Clears earlier output first, so leftovers cannot join the listing and shift the expected
        // names.
        FileUtils.deleteDirectory(File(ShareBitmapUtil.batchShareDir))
        // Each page is saved under its selection index, not its note id, so n9 chosen first
        // becomes 000_n9.jpg even though n1 sorts lower by id.
        listOf("n9", "n1", "n5").forEachIndexed { index, noteId ->
            ShareBitmapUtil.saveBitmapForShare(context, bitmap(4, 4), null, noteId, 2, index)
        }
        // The export screens walk the sorted listing backwards to stitch the pages.
        val sorted = FileUtils.listFilesSorted(ShareBitmapUtil.batchShareDir)
        // The sorted listing comes back highest index first, so reversing it gives 000, 001, 002
        // in the order pages were picked.
        assertEquals(listOf("000_n9.jpg", "001_n1.jpg", "002_n5.jpg"), sorted.reversed().map { it.name })
    }

    @Test
    fun exifOrientationTurnsThePicture() {
        val file = File(context.cacheDir, "photo.jpg")
        FileOutputStream(file).use { bitmap(40, 20).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // A fresh JPEG with no orientation tag reads as 0 degrees.
        assertEquals(0, ImageUtils2.readExifRotation(file.path))
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }

        val degree = ImageUtils2.readExifRotation(file.path)
        // Rotating by the tag's 90 degrees swaps the sides, so the 40 by 20 picture becomes 20
        // wide and 40 high.
        val upright = ImageUtils2.rotateBitmap(degree, file.inputStream().use { BitmapFactory.decodeStream(it) })

        assertEquals(90, degree)
        assertEquals(20, upright.width)
        assertEquals(40, upright.height)
    }

    @Test
    fun penColourComesFromThePaletteIndexElseFromTheHexValue() {
        // Index 2 chooses the palette colour, and the hex string is not consulted.
        assertEquals(PaletteColor.COLOR_2.toColor(), ColorResolver.resolve(2, ""))
        // With index -1 the hex value is parsed and given full alpha, so #123456 becomes
        // 0xFF123456.
        assertEquals(0xFF123456.toInt(), ColorResolver.resolve(-1, "#123456"))
        // An unparseable hex string with no palette index falls back to palette colour 0.
        assertEquals(PaletteColor.COLOR_0.toColor(), ColorResolver.resolve(-1, "no colour"))
    }

    @Test
    fun dpBecomePxAtTheScreenDensityRoundedToNearest() {
        // hdpi is density 1.5: 3 dp are 4.5 px, rounded to 5.
        assertEquals(5, DensityUtils.dp2px(context, 3f))
        // 30 dp at 1.5 is exactly 45 px, so no rounding is involved.
        assertEquals(45, com.zendeza.zytnote.widget.DisplayUtils.dp2px(context, 30f))
    }

    @Test
    fun secondTapWithin800msIsIgnored() {
        // A started activity attaches the view to a window, so dispatched touches reach its click
        // handling.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        var clicks = 0
        view.setSingleClickListener(object : ClickableHost {
            override fun onClick(view: View) {
                clicks++
            }
        })

        tap(view)
        // Both taps share nearly the same uptime, so the second falls inside the debounce window
        // and is dropped.
        tap(view)
        assertEquals(1, clicks)
        // Advances the paused clock by 800 ms, so a gap of exactly 800 ms already counts as a new
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        tap(view)
        assertEquals(2, clicks)
    }

    /**
     * Sends a press and release at the same instant, then idles the main looper so the click that
     * the view posts on release runs before the count is read.
     */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A solid opaque colour, so the JPEG encodes and decodes to a non-null bitmap.
     */
    private fun bitmap(width: Int, height: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }
}
