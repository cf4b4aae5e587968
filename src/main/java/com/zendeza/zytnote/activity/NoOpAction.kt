/*
 * Empty function for callers that need a do-nothing action.
 */
package com.zendeza.zytnote.activity

object NoOpAction {
    fun doNothing() {
        // 这里不做任何操作
    }
}
