/*
 * A one-method callback that receives the view that was clicked.
 */
package app.util

import android.view.View

interface ClickableHost {
    fun onClick(view: View)
}
