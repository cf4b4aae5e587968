/*
 * Holds one required, read-only document file path; equality compares it.
 */
package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

@MarkerAnnotation
data class DocFileBean(
    // 文件路径
    val filepath : String
)
