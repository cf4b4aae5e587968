package com.zendeza.zytnote.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import s1.c_2
import t1.b_2

/**
 * 专门用于获取bitmap
 */
class BitmapTarget(private val activity: NoteBookNoteListActivity) : c_2<Bitmap>() {
    /**
     * Passes the loaded bitmap to the activity's bitmapCallback. If no callback is set, it does
     * nothing.
     */
    override fun f(resource: Bitmap, glideAnimation: b_2<in Bitmap>?) {
        activity.bitmapCallback?.invoke(resource)

    }

    override fun h(placeholder: Drawable?) {}
}
