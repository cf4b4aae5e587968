/*
 * Pen dot filter that returns false for every dot given.
 */
package com.zendeza.zytnote.activity

import com.zendeza.lib.pen.model.DotUnit

internal object RejectAllDotsFilter : Function1<DotUnit, Boolean> {
    override fun invoke(dot: DotUnit) = false
}
