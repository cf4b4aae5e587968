/*
 * Serializable picture insertion: an image path plus an optional list of crop floats.
 */
package com.zendeza.zytnote.model

import java.io.Serializable
import lazy.MarkerAnnotation

@MarkerAnnotation
class InsertPicture : Serializable {
    var cropReactF: List<Float>? = null
    var picPath: String = ""
}
