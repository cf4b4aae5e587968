/*
 * Glide target that hands each loaded bitmap to the activity's bitmapCallback, and drops it when
 * that callback is null.
 */
package com.zendeza.zytnote.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 专门用于获取bitmap
 */
class BitmapTarget(private val activity: NoteBookNoteListActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
        activity.bitmapCallback?.invoke(resource)

    }

    /**
     * Nothing is released on clear, because the bitmap was only passed on.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
