/*
 * Carries one user token; its default allows a no-argument constructor.
 */
package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

@MarkerAnnotation
data class ClassRecordBean(
    var userToken: String = ""
)
