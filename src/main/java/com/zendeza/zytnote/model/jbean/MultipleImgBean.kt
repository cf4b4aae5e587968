/*
 * Bundles one image's position, path, bitmap and crop view with its note and view model.
 */
package com.zendeza.zytnote.model.jbean

import android.graphics.Bitmap
import app.notes.viewmodel.NoteEditViewModel
import com.zendeza.zytnote.room.bean.NoteEntity
import me.pqpo.smartcropperlib.view.CropImageView
import java.io.Serializable

class MultipleImgBean : Serializable{
    //图片所在位置
    var position: Int = 0
    //图片路径
    lateinit var imgPath: String
    //图片
    lateinit var bitmap: Bitmap
    //悬浮切图控件
    lateinit var cropImageView: CropImageView

    /**
     * Like the other lateinit fields, reading it before assignment throws.
     */
    lateinit var note: NoteEntity

    lateinit var viewModel: NoteEditViewModel
}
