/*
 * Error handler that prints a Throwable's stack trace and nothing else.
 */
package com.zendeza.zytnote.activity

internal object PrintErrorAction : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
