/*
 * Closes the given dialog, then opens the XXPermissions settings screen for the stored
 * permissions; the nested object only dismisses.
 */
package com.zendeza.zytnote.activity

import app.dialog.CommonDialog
import com.hjq.permissions.XXPermissions

class PermissionRequestAction(private val activity: NoteBookNoteListActivity, private val permissions: List<String>) {
    fun dismissAndRequestPermissions(dialog: CommonDialog) {
        // The dialog is dismissed before the permission screen opens.
        dialog.dismiss()
        XXPermissions.startPermissionActivity(activity, permissions)
    }

    object DialogDismissAction {
        val dismissDialog: (CommonDialog) -> Unit = { dialog ->
            dialog.dismiss()
        }
    }
}
