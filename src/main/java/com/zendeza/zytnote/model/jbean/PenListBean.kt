/*
 * Wraps a list of pens, each described by id, mac code, name and status strings.
 */
package com.zendeza.zytnote.model.jbean

import androidx.annotation.Keep

@Keep
data class PenListBean(var penList: List<Pen>) {
    @Keep
    data class Pen(var id: String, var macCode: String, var macName: String , var status: String)
}
