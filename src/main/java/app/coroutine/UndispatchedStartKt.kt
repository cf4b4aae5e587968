/*
 * Runs suspend lambdas at once on the calling thread, without dispatching, while the completion's
 * context is installed as the thread context. Each start function calls the lambda as a raw
 * function that takes a continuation. COROUTINE_SUSPENDED means the body will resume completion
 * itself later; otherwise the returned value or the thrown exception goes to completion right
 * away. startUndispatchedOrReturn instead completes a scope coroutine and hands the outcome back
 * to its own caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

public fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    var result: Any?
    val actualCompletion = probeCoroutineCreated(completion)

    try {
        val context = completion.context
        // The previous thread-context state is kept so the finally block restores it even when the
        // body throws.
        val oldValue = updateThreadContext(context, null)
        try {
            result = (this as Function1<Continuation<T>, Any?>).invoke(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
        // After suspension the body owns completion, so resuming here as well would complete it
        // twice.
        if (result === COROUTINE_SUSPENDED) return


    } catch (e: Throwable) {

        actualCompletion.resumeWithException(e)

        return
    }
    // Reached only when the body returned a value synchronously.
    actualCompletion.resumeWith(Result.success(result as T))

}

public fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) {
    var result: Any?
    val actualCompletion = probeCoroutineCreated(completion)
    try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            result = (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
        if (result === COROUTINE_SUSPENDED) return

    } catch (e: Throwable) {

        actualCompletion.resumeWithException(e)

        return
    }
    actualCompletion.resumeWith(Result.success(result as T))
}

//其实就是判断下结果是不是挂起结果
internal fun <T, R> startUndispatchedOrReturn(scope: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {

    var result: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, scope)
    } catch (e: Throwable) {
        // A throwing block becomes a completed-exceptionally state, so it passes through
        // makeCompletingOnce like a normal result.
        CompletedExceptionally(e)
    }

    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

    val state = scope.makeCompletingOnce(result)
    // Children are still running, so the scope finishes later and the caller suspends.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED

    if (state is CompletedExceptionally) throw state.cause


    return state.unboxState()

}
