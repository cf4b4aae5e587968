package lazy

/**
 * Holds the value that the lazy implementations store until their initializer has run.
 */
internal object FileUtils {
    @JvmField
    val UNINITIALIZED = Any()
}
