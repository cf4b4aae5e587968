/*
 * Handles permission results for the note editor: a denial shows a failure toast, and any grant,
 * even a partial one, refreshes the pen state.
 */
package com.zendeza.zytnote.activity

import app.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.zendeza.zytnote.R

/**
 * 描述 : 笔记编辑页面的权限请求回调接口
 */
class NotePermissionCallback(private val activity: EditNoteActivity) : OnPermissionCallback {
    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        ToastUtils.showMessage(activity, activity.getString(R.string.permission_fail))
    }

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        activity.refreshPenState()
    }
}
