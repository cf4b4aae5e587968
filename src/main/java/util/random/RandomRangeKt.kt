package util.random

fun boundsErrorMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

/** Throws an [IllegalArgumentException] if the range is empty. */
fun checkRangeBounds(from: Int, until: Int) {
    // Equal bounds count as empty because until is exclusive.
    require(until > from) { boundsErrorMessage(from, until) }
}

/** Throws an [IllegalArgumentException] if the range is empty. */
fun checkRangeBounds(from: Long, until: Long) {
    require(until > from) { boundsErrorMessage(from, until) }
}

/** Throws an [IllegalArgumentException] if the range is empty. */
fun checkRangeBounds(from: Double, until: Double) {
    require(until > from) { boundsErrorMessage(from, until) }
}


/**
 * Gives the index of the highest set bit. For example, 8 gives 3, 1 gives 0 and 0 gives -1.
 */
fun floorLog2(value: Int): Int = 31 - value.countLeadingZeroBits()

/** Returns the upper [bitCount] bits of this value, or 0 when [bitCount] is 0. */
fun Int.takeUpperBits(bitCount: Int): Int =
    (this ushr (32 - bitCount)) and (-bitCount).shr(31)
