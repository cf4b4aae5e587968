package launch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files

/**
 * The start: runs the backend replacement on a loopback port, points the app at it with the
 * `zytnote.server` setting, launches the manifest's launcher activity as Android would, follows
 * each screen it opens (tapping Agree on the privacy policy as a new user would), and writes a
 * screenshot of each to target/screenshots/.
 * Run with `mvn -q test -Dtest=AppLauncher` (the name keeps it out of the test suite).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        val server = BackendServer.start(Files.createTempDirectory("zytnote-server"))
        System.setProperty("zytnote.server", server.baseUrl())
        try {
            val context = RuntimeEnvironment.getApplication()
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            val info = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
            var intent: Intent? = launch.setClassName(context, info.name)
            val shots = File("target/screenshots").apply { mkdirs() }
            var step = 0
            while (intent != null && step < 5) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<out Activity>
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                screenshot(activity, File(shots, "${++step}-${cls.simpleName}.png"))
                println("screen $step: ${cls.name}")
                intent = shadowOf(activity).nextStartedActivity
                if (intent == null) {
                    // A new user taps the policy screen's Agree button to go on.
                    val agree = context.resources.getIdentifier("btnConfirm", "id", context.packageName)
                    activity.findViewById<android.view.View>(agree)?.performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                    intent = shadowOf(activity).nextStartedActivity
                }
            }
        } finally {
            server.stop()
        }
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
