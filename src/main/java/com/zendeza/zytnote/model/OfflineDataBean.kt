/*
 * Mutable record pairing a key and preview path with book and page numbers.
 */
package com.zendeza.zytnote.model

import lazy.MarkerAnnotation

@MarkerAnnotation
data class OfflineDataBean(
    var key: String,
    var previewPath: String,
    var bookId: Int,
    var pageId: Int
)
