/*
 * Holds one page's pen dots via addDot; equality ignores dotList.
 */
package com.zendeza.zytnote.model

import com.zendeza.lib.pen.model.DotUnit

data class PageBean(var bookId: Int, var pageId: Int) {
    val dotList = ArrayList<DotUnit>()
    fun addDot(dot: DotUnit) {
        dotList.add(dot)
    }
}
