/*
 * Checks FollowUpFormLayout against the app's strings under Robolectric. Each test object builds
 * the layout once, finds the boxes under a point by testing each box's valid area, and probes
 * isDotInArea with dots on both sides of the recognize area's edges.
 */
package app.account

import android.content.Context
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.zytnote.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Form recognition: where a pen dot falls on the follow-up form and the medication list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FollowUpFormLayoutTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * buildItems fills items and medicationItems before any test reads them.
     */
    private val layout = FollowUpFormLayout.getInstance().apply { buildItems(context) }

    /**
     * Returns every box whose valid area holds the point; the tests call single(), so a point that
     * falls in no box or in two boxes fails.
     */
    private fun boxesAt(x: Float, y: Float, medication: Boolean = false) =
        (if (medication) layout.medicationItems else layout.items)
            .filter { it.validArea.contains(x, y) }

    @Test
    fun aDotFallsInExactlyOneBoxOfEachPage() {
        assertEquals(77, layout.items.size)
        assertEquals(50, layout.medicationItems.size)
        val name = boxesAt(600f, 100f).single()
        assertEquals(context.getString(R.string.form_name), name.title)
        assertEquals(2, name.index)
        val option = boxesAt(200f, 190f).single()
        assertEquals(1, option.type)
        assertEquals(context.getString(R.string.form_hypertensive_patients), option.text)
        assertEquals(50, boxesAt(500f, 1100f, medication = true).single().index)
        // Building a second time must replace the boxes, not add to them: the count stays 77
        // rather than 154.
        layout.buildItems(context)
        assertEquals(77, layout.items.size)
    }

    @Test
    fun onlyTheFormBooksHitTheRecognizeArea() {
        // Books 1200 and 1201 count and 1202 does not; for book 1200 the point leaves the area at
        // x 766.8 or at y 100.
        assertTrue(layout.isDotInArea(DotUnit(bookId = 1200, x = 700f, y = 60f)))
        assertTrue(layout.isDotInArea(DotUnit(bookId = 1201, x = 634.4f, y = 46f)))
        assertFalse(layout.isDotInArea(DotUnit(bookId = 1202, x = 700f, y = 60f)))
        assertFalse(layout.isDotInArea(DotUnit(bookId = 1200, x = 766.8f, y = 60f)))
        assertFalse(layout.isDotInArea(DotUnit(bookId = 1200, x = 700f, y = 100f)))
    }
}
