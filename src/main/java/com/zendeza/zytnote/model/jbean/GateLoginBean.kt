package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

/**
 * 电子教室跳转
 */
@MarkerAnnotation
data class GateLoginBean(
    val uId: String,
    val code: String,
    val status: String
)
