/*
 * Single-method listener that receives a possibly null session event plus any arguments.
 */
package session

/**
 * @des Callback
 */
interface Callback {
    fun onEvent(event: SessionEvent?, vararg args: Any?)
}
