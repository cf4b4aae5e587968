/*
 * Exposes the keys of a MapBuilder as a mutable set backed by the map: contains, size, iteration
 * and removal all go to the map, and removing a key drops its whole entry. Keys cannot be added,
 * since there would be no value to pair with them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package collections.views

import kotlin.collections.builders.MapBuilder

internal class MapBuilderKeysView<E>(
    private val backing: MapBuilder<E, *>
) : AbstractMutableSet<E>() {
    override fun add(element: E): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<E>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: E): Boolean {
        return backing.containsKey(element)
    }

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<E> {
        return backing.keysIterator()
    }

    override fun remove(element: E): Boolean {
        // removeKey is false when the key was absent and nothing changed.
        return backing.removeKey(element)
    }

    /**
     * The mutability check runs before the inherited loop, so even a call that changes nothing
     * fails on a read-only map.
     */
    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super<AbstractMutableSet>.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super<AbstractMutableSet>.retainAll(elements)
    }
}
