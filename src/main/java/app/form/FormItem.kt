package app.form

/**
 * One box of a printed form. Boxes of one question share y, its number, and title; index runs
 * over the page. type 1 marks an option box of a multiple-choice question, whose text is the
 * option; type 0 a box written in by hand, whose recognised text goes into recognizeResult.
 * left, top, right, bottom place the box on the page, in dot coordinates.
 */
class FormItem(
    val y: Int,
    val title: String,
    val index: Int,
    val type: Int,
    val text: String,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) {
    /** Whether the pen wrote in the box. */
    var isEdit = false
    var recognizeResult = ""
}
