package collections.views

/**
 * Base class for a set view of map entries; lookup and removal are delegated to
 * [containsEntry] and [removeEntry].
 */
public abstract class MapEntrySetBase<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {

    /** Returns `true` if the set contains the specified [element]. */
    fun containsElement(element: E): Boolean {
        // Equality of entries is decided by containsEntry.
        return containsEntry(element)
    }

    abstract fun containsEntry(element: Map.Entry<K, V>): Boolean

    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean

    /**
     * Final, so subclasses change lookup and removal only through containsEntry and removeEntry.
     */
    final override fun contains(element: E): Boolean {
        return containsElement(element)
    }

    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }
}
