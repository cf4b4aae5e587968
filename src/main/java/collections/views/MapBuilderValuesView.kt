/*
 * Exposes the values of a MapBuilder as a mutable collection backed by the map: removing a value
 * removes an entry holding it, and clear empties the whole map. Values cannot be added because
 * they would have no key.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package collections.views

import kotlin.collections.builders.MapBuilder

internal class MapBuilderValuesView<V>(
    private val backing: MapBuilder<*, V>
) : AbstractMutableCollection<V>() {
    override val size: Int get() = backing.size
    override fun add(element: V): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: V): Boolean {
        return backing.containsValue(element)
    }

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<V> {
        return backing.valuesIterator()
    }

    override fun remove(element: V): Boolean {
        return backing.removeValue(element)
    }

    /**
     * Checks mutability up front, as the keys and entries views do, before the inherited bulk
     * removal.
     */
    override fun removeAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super<AbstractMutableCollection>.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super<AbstractMutableCollection>.retainAll(elements)
    }
}
