/*
 * Serializable file description whose fields default to empty, false or zero, except the two
 * nullable trailing fields, which start as null.
 */
package com.zendeza.zytnote.model

import java.io.Serializable
import lazy.MarkerAnnotation

@MarkerAnnotation
class FileBean : Serializable {
    var id: String = ""
    var name: String = ""
    var url: String = ""
    var fileUrl: String = ""
    var objectKey: String = ""
    var isNew: Boolean = false
    var modifyTime: Long = 0

    var image_position: String? = null
    var fileName: String? = null
}
