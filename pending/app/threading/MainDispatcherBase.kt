package app.threading

import j9.q0_2
import j9.x1_2

/**
 * Sealed: every subclass must live in this package and module.
 */
internal sealed class MainDispatcherBase : x1_2(), q0_2
