/*
 * Receives a bitmap loaded by Glide and places it on the current note page. The JSON crop points
 * position the picture in the stroke view. The bitmap is then saved alongside the note, and the
 * saved path and crop points are reported back to the editor.
 */
package com.zendeza.zytnote.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import entity.ImageItem
import app.util.ImageUtils2
import com.alibaba.fastjson.JSON
import com.zendeza.lib.pen.ui.view.StrokeView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.model.InsertPicture
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class PictureSaveTarget(private val s: String, private val activity: EditNoteActivity) :
    CustomTarget<Bitmap>() {
    override fun onLoadCleared(drawable: Drawable?) {}
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val imageItem = ImageItem()
        imageItem.bitmap = resource
        // The crop string is parsed twice, once to place the image and once for the saved record
        // below.
        imageItem.setCropPoints(JSON.parseArray(s, Float::class.java), activity)
        activity.setPenSettings(imageItem)
        activity.findViewById<StrokeView>(R.id.stroke_view).setNotePicAt(
            imageItem, activity.viewModel.note.pageId!!, activity.viewModel.note.bookId
        )

        //保存插入的图片
        val insertPicture = InsertPicture()
        insertPicture.cropReactF = JSON.parseArray(s, Float::class.java)
        val path: String = ImageUtils2.saveNoteRelatedBitmap(
            activity, activity.viewModel.note.noteId, resource, 0, true
        )
        insertPicture.picPath = path
        activity.onInsertPictureSaved(activity.viewModel.note, insertPicture)
    }

}
