package com.zendeza.zytnote

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** Every layout of the app inflates, and each view it names is found by its id with its type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LayoutsTest {

    @Test
    fun everyLayoutInflatesWithItsViews() {
        val app = RuntimeEnvironment.getApplication()
        val context = ContextThemeWrapper(app, R.style.AppTheme)
        val failures = mutableListOf<String>()
        val layouts = File("src/main/res/layout").listFiles()!!.sortedBy { it.name }
        for (file in layouts) {
            val name = file.name.removeSuffix(".xml")
            try {
                val id = app.resources.getIdentifier(name, "layout", app.packageName)
                val parent = FrameLayout(context)
                // A <merge> layout only inflates into its parent.
                val merge = file.readText().contains("<merge")
                val root = LayoutInflater.from(context).inflate(id, parent, merge).let { if (merge) parent else it }
                // <Type ... android:id="@+id/name": each such view is looked up with its type.
                Regex("<([\\w.]+)[^<>]*?android:id=\"@\\+id/(\\w+)\"").findAll(file.readText()).forEach { m ->
                    val (type, viewId) = m.destructured
                    val view = root.findViewById<android.view.View>(app.resources.getIdentifier(viewId, "id", app.packageName))
                    // A bare tag names a framework view, as LayoutInflater resolves it.
                    val cls = if ('.' in type) Class.forName(type) else listOf("android.widget.", "android.view.", "android.webkit.")
                        .firstNotNullOf { runCatching { Class.forName(it + type) }.getOrNull() }
                    if (view == null || !cls.isInstance(view)) failures.add("$name: $viewId is ${view?.javaClass?.name}, not $type")
                }
            } catch (e: Exception) {
                failures.add("$name: $e")
            }
        }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
