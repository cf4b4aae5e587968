/*
 * Lazy value that calls its initializer under a lock, either the given object or this instance,
 * until one call succeeds. A volatile read before locking and a second check inside the lock avoid
 * locking once the value is set.
 */
package lazy

import java.io.Serializable

/**
 * @des SynchronizedLazyImpl
 */
internal class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) :
    Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = FileUtils.UNINITIALIZED
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== FileUtils.UNINITIALIZED) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }
            // The recheck under the lock stops a thread that waited from running the initializer
            // again; if the initializer throws, nothing is stored and it stays set for a retry.
            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== FileUtils.UNINITIALIZED) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!.invoke()
                    _value = typedValue
                    initializer = null
                    typedValue
                }

            }
        }

    override fun isInitialized(): Boolean = _value !== FileUtils.UNINITIALIZED

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
