package util

/**
 * The time that strokes, erasures and recordings are stamped with: milliseconds since the epoch.
 */
object Clock {
    fun now(): Long = System.currentTimeMillis()
}
