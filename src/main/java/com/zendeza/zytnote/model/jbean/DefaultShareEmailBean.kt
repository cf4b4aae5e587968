package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

/**
 * 关于默认分享邮箱
 */
@MarkerAnnotation
data class DefaultShareEmailBean(
    var emailForShare:String = ""
)
