/*
 * Lazy value whose initializer may run on several threads at once; the first result stored into
 * the volatile field b by compare-and-set wins for every caller. After a winning store, the
 * initializer reference is cleared, so a later null there means b is already set.
 */
package lazy

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * @des SafePublicationLazyImpl
 */
@Suppress("INAPPLICABLE_JVM_NAME")
internal class SafePublicationLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    @Volatile
    private var initializer: (() -> T)? = initializer

    // 字段名 "b" 由 UPDATER 按名称查找
    @Volatile
    private var b: Any? = FileUtils.UNINITIALIZED
    private val initialValue: Any = FileUtils.UNINITIALIZED

    companion object {
        private val UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(SafePublicationLazyImpl::class.java, Any::class.java, "b")
    }

    override val value: T
        get() {
            val value = b
            if (value !== FileUtils.UNINITIALIZED) {
                @Suppress("UNCHECKED_CAST")
                return value as T
            }

            val initializerTemp = initializer
            // if we see null in initializer here, it means that the value is already set by another thread
            if (initializerTemp != null) {
                // If this throws, nothing is stored and the initializer stays set for the next
                // attempt.
                val newValue = initializerTemp.invoke()
                // Only one store from the sentinel succeeds; a losing thread discards its own
                // result and reads the winner's value below.
                if (UPDATER.compareAndSet(this, FileUtils.UNINITIALIZED, newValue)) {
                    initializer = null
                    return newValue
                }
            }
            @Suppress("UNCHECKED_CAST")
            return b as T
        }

    override fun isInitialized(): Boolean = b !== FileUtils.UNINITIALIZED

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
