/*
 * Sealed base type for main-thread coroutine dispatchers that also implement Delay, which needs
 * the internal-API opt-in.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.threading

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

internal sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay
