package com.zendeza.zytnote.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import entity.ImageItem
import app.util.ImageUtils2
import com.alibaba.fastjson.JSON
import com.zendeza.lib.pen.ui.view.StrokeView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.model.InsertPicture
import s1.c_2
import t1.b_2

class PictureSaveTarget(private val s: String, private val activity: EditNoteActivity) :
    c_2<Bitmap>() {
    override fun h(drawable: Drawable?) {}
    override fun f(resource: Bitmap, transition: b_2<in Bitmap>?) {
        val imageItem = ImageItem()
        imageItem.bitmap = resource
        // s is a JSON array of floats holding the crop points. It is parsed twice, once for the
        // displayed image and once for the saved record.
        imageItem.setCropPoints(JSON.parseArray(s, Float::class.java), activity)
        activity.setPenSettings(imageItem)
        // pageId is asserted non-null, so a missing page throws here before anything is saved.
        activity.findViewById<StrokeView>(R.id.stroke_view).setNotePicAt(
            imageItem, activity.viewModel.note.pageId!!, activity.viewModel.note.bookId
        )

        //保存插入的图片
        val insertPicture = InsertPicture()
        insertPicture.setCropReactF(JSON.parseArray(s, Float::class.java))
        // The bitmap is written to a note-related file first, so the saved record stores a path
        // rather than the bitmap.
        val path: String = ImageUtils2.saveNoteRelatedBitmap(
            activity, activity.viewModel.note.noteId, resource, 0, true
        )
        insertPicture.setPicPath(path)
        activity.onInsertPictureSaved(activity.viewModel.note, insertPicture)
    }

}
