/*
 * Immutable record of a deletion: its kind as a string plus a list of string entries.
 */
package com.zendeza.zytnote.model

import lazy.MarkerAnnotation

@MarkerAnnotation
data class DeleteInfo(
    val deleteType: String,
    val deleteList: List<String>
)
