package app.form

import android.graphics.RectF

/**
 * One box of a printed form. y is the question's number, shared by its boxes; index the box's
 * running number; type 1 marks a box of a multiple-choice group, whose text is its option;
 * validArea the box on the page (left, top, right, bottom). isEdit and recognizeResult hold what
 * was written in it.
 */
class FormItem(
    val y: Int,
    val title: String,
    val index: Int,
    val type: Int,
    val text: String,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float
) {
    val validArea = RectF(left, top, right, bottom)
    var isEdit = false
    var recognizeResult = ""
}
