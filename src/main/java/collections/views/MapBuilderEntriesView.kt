/*
 * Presents the entries of a MapBuilder as a mutable set that reads and writes straight through to
 * it, so removals and clears made through the view change the map. Entries cannot be inserted, and
 * bulk removals check the map's mutability before running the inherited algorithm.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package collections.views

import kotlin.collections.builders.MapBuilder

/**
 * Extends [MapEntrySetBase] wrapping the underlying MapBuilder instance
 */
internal class MapBuilderEntriesView<K, V>(
    private val backing: MapBuilder<K, V>
) : MapEntrySetBase<MutableMap.MutableEntry<K, V>, K, V>() {

    override fun containsEntry(element: Map.Entry<K, V>): Boolean {
        return backing.containsEntry(element)
    }

    override fun removeEntry(element: Map.Entry<*, *>): Boolean {
        return backing.removeEntry(element)
    }

    /**
     * Entries can only come from the map itself, so add and addAll always throw.
     */
    override fun add(element: MutableMap.MutableEntry<K, V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<MutableMap.MutableEntry<K, V>>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        backing.clear()
    }

    override fun containsAll(elements: Collection<MutableMap.MutableEntry<K, V>>): Boolean {
        return backing.containsAllEntries(elements)
    }

    override val size: Int get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator(): MutableIterator<MutableMap.MutableEntry<K, V>> {
        return backing.entriesIterator()
    }

    /**
     * Checking first makes a read-only map fail even when the inherited loop would find nothing to
     * remove; retainAll below does the same.
     */
    override fun removeAll(elements: Collection<MutableMap.MutableEntry<K, V>>): Boolean {
        backing.checkIsMutable()
        return super<MapEntrySetBase>.removeAll(elements)
    }

    override fun retainAll(elements: Collection<MutableMap.MutableEntry<K, V>>): Boolean {
        backing.checkIsMutable()
        return super<MapEntrySetBase>.retainAll(elements)
    }
}
