@file:OptIn(InternalCoroutinesApi::class)

package app.threading

import kotlinx.coroutines.Delay as q0_2
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher as x1_2

/**
 * Sealed: every subclass must live in this package and module.
 */
internal sealed class MainDispatcherBase : x1_2(), q0_2
