/*
 * Holds a numeric code that defaults to -1 until assigned.
 */
package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

@MarkerAnnotation
data class IpInfoBean(
    var code: Int = -1
)
