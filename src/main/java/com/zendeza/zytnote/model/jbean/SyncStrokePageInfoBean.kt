/*
 * Holds page state: switchPage defaults to empty, pageId to -1, bookId to 0.
 */
package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

@MarkerAnnotation
data class SyncStrokePageInfoBean(
    var switchPage: String = "",
    var pageId: Int = -1,
    var bookId: Int = 0
)
