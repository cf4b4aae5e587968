/*
 * Tests PenStrokeUtils.clipStrokes. Strokes are built from x,y pairs and clipped to the rectangle
 * from 10,10 to 50,50. Only the dots inside a stroke survive, retyped as down, move and up. The
 * source strokes stay unchanged.
 */
package app.util

import android.graphics.RectF
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Clipping a page's strokes to the area picked for recognition (the OCR-of-an-area job). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PenStrokeUtilsTest {

    /**
     * Reads the varargs two at a time as x then y, so an odd count would index past the end on its
     * last pair.
     */
    private fun stroke(vararg xy: Float) = PenStroke().apply {
        for (i in xy.indices step 2) addDot(PenDot(xy[i], xy[i + 1]))
    }

    @Test
    fun clipKeepsDotsInsideMarksEndsAndLeavesTheSourceAlone() {
        // Against the 10..50 rectangle, 0 and 90 fall outside, so only the dots at 15, 20 and 25
        // are expected to remain.
        val crossing = stroke(0f, 0f, 15f, 15f, 20f, 20f, 25f, 25f, 90f, 90f)
        // Only the dot at 12 lies inside, and the size check of 1 below shows that a one-dot
        // remnant is dropped rather than kept as a stroke.
        val singleInside = stroke(0f, 0f, 12f, 12f, 80f, 80f)
        val outside = stroke(60f, 60f, 70f, 70f)
        val source = mutableListOf(crossing, singleInside, outside)

        val clipped = PenStrokeUtils.clipStrokes(source, RectF(10f, 10f, 50f, 50f))

        // The stroke lying wholly outside, at 60 and 70, yields nothing, so the single result must
        // come from the crossing stroke.
        assertEquals(1, clipped.size)
        val dots = clipped[0].list
        assertEquals(listOf(15f, 20f, 25f), dots.map { it.x })
        assertEquals(Dot.DotType.PEN_DOWN, dots.first().type)
        assertEquals(Dot.DotType.PEN_MOVE, dots[1].type)
        assertEquals(Dot.DotType.PEN_UP, dots.last().type)
        // The source still has all five dots and its middle dot is still PEN_MOVE, so clipping
        // must not trim or retype the caller's strokes.
        assertEquals(5, crossing.list.size)
        assertEquals(Dot.DotType.PEN_MOVE, crossing.list[1].type)
    }
}
