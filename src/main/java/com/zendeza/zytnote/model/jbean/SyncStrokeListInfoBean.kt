/*
 * Wraps one required list of DotUnit values; no default is given.
 */
package com.zendeza.zytnote.model.jbean

import com.zendeza.lib.pen.model.DotUnit
import lazy.MarkerAnnotation

@MarkerAnnotation
data class SyncStrokeListInfoBean(
    var dotList: List<DotUnit>
)
