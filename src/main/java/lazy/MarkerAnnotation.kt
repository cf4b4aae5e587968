package lazy

/**
 * Marks model classes and enums; it has no effect at run time.
 */
@Retention(AnnotationRetention.BINARY)
annotation class MarkerAnnotation
