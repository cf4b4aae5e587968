/*
 * Reads impl from implStorage on each access instead of caching it.
 */
package util.random

class ThreadLocalKotlinRandom : AbstractJavaRandom() {
    private val implStorage = ImplStorage()

    override val impl: java.util.Random
        get() = implStorage.get()
}
