/*
 * Reacts to a camera permission request from the note editor by showing a failure message or
 * opening the camera for the current note.
 */
package com.zendeza.zytnote.activity

import app.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.zendeza.zytnote.R

/**
 * 描述 : 拍照功能，权限请求接口回调
 */
class CameraPermissionCallback(private val activity: EditNoteActivity) : OnPermissionCallback {
    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        ToastUtils.showMessage(activity, activity.getString(R.string.permission_fail))
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        // The camera opens only when every requested permission was granted; a partial grant does
        // nothing.
        if (all) CameraActivity.startWithFolder(
            activity, 1, activity.viewModel.note.noteId, 0
        )
    }
}
