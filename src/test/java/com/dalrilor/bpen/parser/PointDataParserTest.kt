/*
 * Tests PointDataParser on hand-built records. Function records set page, paper type or time, and
 * point records follow them. The parser's shared state carries those settings forward, so each
 * test resets it first. parsePoint reads 5-byte records. parseExtended reads 6-byte records with
 * 9-bit pressure and wider coordinates. parseCompact is checked to keep its own state, apart from
 * parseExtended's.
 */
package com.dalrilor.bpen.parser

import com.dalrilor.bpen.common.Constants
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Decoding the pen's records into points, pages and times. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PointDataParserTest {

    /**
     * Parser state is static, so a page or paper type set by another test would otherwise leak in.
     */
    @Before
    fun reset() = PointDataParser.reset()

    @Test
    fun fiveByteRecordsGivePointsOnTheirPageAndStartAStrokeWhenTheFlagChanges() {
        // The records with code 5 and value 513 and the high page word of 2 are expected back as
        // paper type 5 and page (2 shl 32) or 513.
        val bytes = record(5, 513) + record(Constants.FUNC_PAGE_NUM_HIGH_32BITS, 2) +
            point(100, 1000, 2000, 1) + point(120, 1001, 2001, 1) + point(90, 1002, 2002, 2)
        // Drops the two function records and keeps the three points.
        val points = bytes.indices.step(5).map { PointDataParser.parsePoint(bytes, it) }.drop(2)

        val first = points[0]
        assertEquals(1000 * 0.021167f, first.x, 1e-4f)
        assertEquals(2000 * 0.021167f, first.y, 1e-4f)
        assertEquals(100, first.pressure)
        assertEquals(5, first.paperType)
        assertEquals((2L shl 32) or 513L, first.pageNum)
        // A point starts a stroke when it is the first one or when its flag changes, here from 1
        // to 2 on the third point.
        assertEquals(listOf(true, false, true), points.map { it.isNewPoint })
    }

    @Test
    fun sixByteRecordsCarryNineBitPressureTimeAndIdPaperAndTheCompactStreamKeepsItsOwnState() {
        val time = 1_700_000_000L
        // The paper record's value 7 is expected as page 7 and paper type 27. The time record's
        // sixth byte, 50 shl 1, supplies the 0.5 fraction expected below.
        val bytes = record(Constants.FUNC_ID_PAPERTYPE, 7) + record(Constants.FUNC_TIME_STAMEP, time, 50 shl 1) +
            point6(300, 70000, 100000, 0, true) + point6(301, 70001, 100001, 0, false)
        val records = bytes.indices.step(6).map { PointDataParser.parseExtended(bytes, it) }

        val p = records[2]
        // 300 needs nine bits: byte 0 holds 300 and 255 = 44, and bit 0 of byte 5 holds 300 shr 8
        // = 1.
        assertEquals(300, p.pressure)
        assertEquals(70000 * 0.021167f, p.x, 1e-2f)
        assertEquals(100000 * 0.021167f, p.y, 1e-2f)
        assertEquals(true, p.isFlagBit)
        assertEquals(27, p.paperType)
        assertEquals(7L, p.pageNum)
        // The expected time is the stamped seconds minus 28800 plus 0.5, and the next point is
        // expected 0.008 later.
        assertEquals(time - 28800 + 0.5, p.timestamp, 1e-6)
        assertEquals(time - 28800 + 0.508, records[3].timestamp, 1e-6)

        // Offset 12 is the same point record, yet page and paper type read 0, because the function
        // records passed only through parseExtended.
        val compact = PointDataParser.parseCompact(bytes, 12)
        assertEquals(300, compact.pressure)
        assertEquals(0L, compact.pageNum)
        assertEquals(0, compact.paperType)
    }

    /** A function record: code, then value little-endian in bytes 1..4 (and byte 5 for 6-byte records). */
    private fun record(code: Int, value: Long, byte5: Int = -1): ByteArray {
        val r = byteArrayOf(code.toByte(), value.toByte(), (value shr 8).toByte(), (value shr 16).toByte(), (value shr 24).toByte())
        // The code's bits above the low 8 go into a sixth byte, added when the code exceeds 0xFF
        // or when byte5 is given.
        return if (code > 0xFF || byte5 >= 0) r + (maxOf(byte5, 0) or (code shr 8)).toByte() else r
    }

    private fun point(pressure: Int, x: Int, y: Int, flag: Int) = byteArrayOf(
        pressure.toByte(), ((x and 0x3F) shl 2 or flag).toByte(), (x shr 6).toByte(),
        ((x shr 14 and 1) or ((y and 0x7F) shl 1)).toByte(), (y shr 7).toByte())

    /**
     * Packs a 6-byte point. x gets 17 bits: 6 in byte 1, 8 in byte 2 and 3 in byte 3. y gets its
     * low 5 bits in byte 3, 8 in byte 4 and the rest from bit 4 of byte 5. For example, x = 70000
     * gives byte 1 = 48 shl 2 = 192, byte 2 = 1093 and 255 = 69, and 4 in byte 3.
     */
    private fun point6(pressure: Int, x: Int, y: Int, flag: Int, flagBit: Boolean) = byteArrayOf(
        pressure.toByte(), ((x and 0x3F) shl 2 or flag).toByte(), (x shr 6).toByte(),
        ((x shr 14 and 7) or ((y and 0x1F) shl 3)).toByte(), (y shr 5).toByte(),
        ((pressure shr 8) or (if (flagBit) 2 else 0) or ((y shr 13) shl 4)).toByte())
}
