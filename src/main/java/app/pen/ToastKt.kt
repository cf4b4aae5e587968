/*
 * Shows a short toast with the given text from any Context.
 */
package app.pen

import android.content.Context
import android.widget.Toast

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
