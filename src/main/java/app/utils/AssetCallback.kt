/*
 * Single-method callback that receives an integer code and a loaded string.
 */
package app.utils

fun interface AssetCallback {
    fun onLoaded(code: Int, loaded: String)
}
