/*
 * Shared constant defaults; timeoutMs is the delay that Scheduler.runDelayed uses when none is
 * given.
 */
package app.utils

object Defaults {
    val scale = 0.7f
    val timeoutMs = 250L
}
