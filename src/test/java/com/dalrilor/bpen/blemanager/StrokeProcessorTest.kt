/*
 * Tests StrokeProcessor. The test encodes points as 5-byte pen records, decodes them with
 * PointDataParser and feeds the decoded points to processStroke. It cuts the emitted points into
 * strokes at end markers that sit at (0,0), and compares their coordinates with the raw input
 * after the parser's 0.021167 scaling. A second test checks that getSmoothCurve removes a
 * single-point spike.
 */
package com.dalrilor.bpen.blemanager

import com.dalrilor.bpen.model.PointData
import com.dalrilor.bpen.parser.PointDataParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Turning the pen's decoded points into strokes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StrokeProcessorTest {

    @Test
    fun pointsFromThePenComeOutAsStrokesClosedByEndMarkersAndAJumpSplitsAStroke() {
        // The parser keeps state between records, so it is reset before decoding.
        PointDataParser.reset()
        // stroke 1 (flag 1): six points 0.5 mm apart, six more 60 mm further on; stroke 2 (flag 2); one more start
        val raw = (0..5).map { Triple(500 + 24 * it, 1000, 1) } + (0..5).map { Triple(3455 + 24 * it, 1000, 1) } +
            (0..5).map { Triple(500 + 24 * it, 3000, 2) } + Triple(4000, 4000, 3)
        val bytes = raw.fold(ByteArray(0)) { b, (x, y, f) -> b + point(x, y, f) }
        val input = bytes.indices.step(5).map { PointDataParser.parsePoint(bytes, it) }.map {
            // Pressure is divided by 100, so the encoded pressure byte of 100 becomes 1.0.
            PointData(it.paperType, it.pageNum, it.x, it.y, it.pressure / 100f, it.isNewPoint, it.timestamp, false, false)
        }
        val emitted = mutableListOf<List<PointData>>()
        StrokeProcessor().processStroke(input) { emitted += it }

        // An end marker at (0,0) opens a new stroke, and the filter then drops the empty lists the
        // fold leaves at the edges.
        val strokes = emitted.flatten().fold(mutableListOf(mutableListOf<PointData>())) { acc, p ->
            if (p.isStroke_end && p.get_x() == 0f && p.get_y() == 0f) acc += mutableListOf<PointData>() else acc.last() += p
            acc
        }.filter { it.isNotEmpty() }
        // Three strokes are expected: the jump splits the flag-1 points at index 6, and flag 2
        // starts the third. The lone final flag-3 point belongs to no expected stroke.
        val expected = listOf(raw.subList(0, 6), raw.subList(6, 12), raw.subList(12, 18))
        assertEquals(expected.map { s -> s.map { it.first * 0.021167f to it.second * 0.021167f } },
            strokes.map { s -> s.map { it.get_x() to it.get_y() }.distinct() })
        assertTrue(strokes.all { it.first().isStroke_start })
    }

    @Test
    fun smoothingReplacesASpikeByTheMidpointOfItsNeighbours() {
        val points = listOf(0f to 0f, 1f to 0f, 1.5f to 3f, 2f to 0f, 3f to 0f)
            .map { (x, y) -> PointData(0, 0, x, y, 1f, false, 0.0, false, false) }
        // The spike at y = 3 lies between neighbours at y = 0, and the points are changed in
        // place: every y reads 0 afterwards.
        assertEquals(0, StrokeProcessor().getSmoothCurve(points, 0))
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f), points.map { it.get_y() })
    }

    /**
     * Packs a 5-byte record. Byte 0 is pressure. Byte 1 holds the low 6 x bits above a 2-bit flag.
     * Byte 2 holds x bits 6 to 13. Byte 3 holds x bit 14 and the low 7 y bits. Byte 4 holds y from
     * bit 7 up. For example, x = 500 gives byte 1 = (52 shl 2) or 1 = 209 with flag 1, and byte 2
     * = 7.
     */
    private fun point(x: Int, y: Int, flag: Int) = byteArrayOf(
        100, ((x and 0x3F) shl 2 or flag).toByte(), (x shr 6).toByte(),
        ((x shr 14 and 1) or ((y and 0x7F) shl 1)).toByte(), (y shr 7).toByte())
}
