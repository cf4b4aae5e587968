/*
 * Wraps a throwable as the internal Result failure object, and rethrows the exception held by such
 * an object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package lazy

import kotlin.Result

/**
 * @des ResultKt
 */
public fun failure(exception: Throwable): Any = Result.Failure(exception)

public fun throwOnFailure(result: Any?) {
    if (result is Result.Failure) throw result.exception
}
