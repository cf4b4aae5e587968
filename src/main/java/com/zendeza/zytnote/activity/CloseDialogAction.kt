/*
 * A reusable dialog button action that simply dismisses the dialog it receives.
 */
package com.zendeza.zytnote.activity

import app.dialog.CommonDialog

object CloseDialogAction : (CommonDialog) -> Unit {
    override fun invoke(p1: CommonDialog) {
        p1.dismiss()
    }
}
