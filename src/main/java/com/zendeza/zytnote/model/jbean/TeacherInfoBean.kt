/*
 * Holds a single mutable teacher string that defaults to empty.
 */
package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

@MarkerAnnotation
data class TeacherInfoBean(
    var teacher: String = ""
)
