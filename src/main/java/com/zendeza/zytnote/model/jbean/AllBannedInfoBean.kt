package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

/**
 * 是否允许所有学生答题
 */
@MarkerAnnotation
data class AllBannedInfoBean(

    var allBanned: Boolean = false
)
