/*
 * Maps a thread-safety mode to a lazy implementation: lock-based, compare-and-set publication, or
 * the standard library's internal unsynchronized one, which is reachable only because of the
 * suppressed visibility checks. Without a mode, the lock-based one is used.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package lazy

import kotlin.LazyThreadSafetyMode
import kotlin.UnsafeLazyImpl

/**
 * @des LazyFactory
 */

internal object LazyFactory {
    fun <T> createLazy(initializer: () -> T): Lazy<T> {
        return SynchronizedLazyImpl(initializer)
    }

    fun <T> createLazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> =
        when (mode) {
            LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazyImpl(initializer)
            LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazyImpl(initializer)
            LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
        }
}
