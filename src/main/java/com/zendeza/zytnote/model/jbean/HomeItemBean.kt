/*
 * Immutable home item: title, numeric type and status, icon resource.
 */
package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

@MarkerAnnotation
data class HomeItemBean(
    val title: String,
    val type: Int,
    val status: Int,
    val iconResId: Int
)
