package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

/**
 * 代表的是消息结束
 */
@MarkerAnnotation
data class EmptyMsgInfoBean(
    var empty:String = ""
)
