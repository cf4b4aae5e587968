/*
 * Immutable error data: a numeric status plus a detail text.
 */
package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

@MarkerAnnotation
data class MobErrorBean(
    val status: Int,
    val detail: String
)
