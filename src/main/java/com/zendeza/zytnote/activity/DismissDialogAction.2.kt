package com.zendeza.zytnote.activity

import app.dialog.CommonDialog

/**
 * Dialog button action that only dismisses the dialog it receives.
 */
internal object DismissDialogAction : Function1<CommonDialog, Unit> {
    override fun invoke(dialog: CommonDialog) {
        dialog.dismiss()
    }
}
