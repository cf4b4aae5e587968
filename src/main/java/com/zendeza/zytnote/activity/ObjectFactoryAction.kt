/*
 * Builds a new SmartPenConnectFailedDialog on every call.
 */
package com.zendeza.zytnote.activity

import app.dialog.SmartPenConnectFailedDialog

object ObjectFactoryAction {
    fun createDialog(): SmartPenConnectFailedDialog {
        return SmartPenConnectFailedDialog()
    }
}
