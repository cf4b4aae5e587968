/*
 * Routes each Random call straight to the abstract impl, so subclasses choose only the
 * java.util.Random source. nextBits keeps the upper bitCount bits of one nextInt via
 * takeUpperBits, and nextBytes fills and returns the caller's array.
 */
package util.random

import kotlin.random.Random

/**
 * A [Random] that delegates to a [java.util.Random].
 */
abstract class AbstractJavaRandom : Random() {

    abstract val impl: java.util.Random

    override fun nextBits(bitCount: Int): Int = impl.nextInt().takeUpperBits(bitCount)

    override fun nextBoolean(): Boolean = impl.nextBoolean()

    override fun nextBytes(array: ByteArray): ByteArray {
        impl.nextBytes(array)
        return array
    }

    override fun nextDouble(): Double = impl.nextDouble()

    override fun nextFloat(): Float = impl.nextFloat()

    override fun nextInt(): Int = impl.nextInt()

    override fun nextInt(until: Int): Int = impl.nextInt(until)

    override fun nextLong(): Long = impl.nextLong()
}
