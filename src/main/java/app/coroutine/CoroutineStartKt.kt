/*
 * Starts suspend lambdas as coroutines through the continuation interceptor of the completion's
 * context. Each function wraps an unintercepted continuation with intercepted() and resumes it
 * with Unit via resumeCancellableWith, so the body begins on whatever dispatcher that context
 * supplies. If creating or starting throws, the completion is resumed with that exception and the
 * exception is still rethrown to the caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

public fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    try {
        val startCompletion: Continuation<Unit> = createCoroutineUnintercepted(completion).intercepted()
        startCompletion.resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        throw e
    }
}

public fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) {
    try {
        val startCompletion: Continuation<Unit> = createCoroutineUnintercepted(receiver, completion).intercepted()
        startCompletion.resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        throw e
    }
}

/**
 * Takes an already created continuation instead of a lambda, so completion is used only to report
 * a failure while starting.
 */
fun Continuation<Unit>.resumeWithUnit(completion:Continuation<*>){
    try {
        val startCompletion: Continuation<Unit> = intercepted()
        startCompletion.resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        throw e
    }
}
