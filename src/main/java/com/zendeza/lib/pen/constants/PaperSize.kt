package com.zendeza.lib.pen.constants

/**
 * Page sizes in the coordinates of the dots the pen devices report. A5 is the page DotPenDevice
 * scales every book to.
 */
enum class PaperSize(val width: Float, val height: Float) {
    A5(880f, 1248f)
}
