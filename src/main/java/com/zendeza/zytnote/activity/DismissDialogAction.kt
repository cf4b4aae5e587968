/*
 * A stateless dialog button action that dismisses the dialog passed in.
 */
package com.zendeza.zytnote.activity

import app.dialog.CommonDialog

object DismissDialogAction : (CommonDialog) -> Unit {
    override fun invoke(p1: CommonDialog) {
        p1.dismiss()
    }

}
