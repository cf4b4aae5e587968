/*
 * Per-method timeout in seconds, kept at runtime for TimeoutInterceptor's reflection.
 */
package app.network

@Retention(AnnotationRetention.RUNTIME)
annotation class Timeout(val timeout: Int)
