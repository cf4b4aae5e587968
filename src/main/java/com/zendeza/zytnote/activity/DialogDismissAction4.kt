/*
 * Shared lambda that dismisses whichever CommonDialog it is given.
 */
package com.zendeza.zytnote.activity

import app.dialog.CommonDialog

object DialogDismissAction4 {
    val dismissDialog: (CommonDialog) -> Unit = { dialog ->
        dialog.dismiss()
    }
}
