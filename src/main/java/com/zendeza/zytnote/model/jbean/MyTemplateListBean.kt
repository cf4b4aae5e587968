/*
 * Holds a list of template covers; each cover's choose value and finalBgUrl stay mutable after
 * construction.
 */
package com.zendeza.zytnote.model.jbean

import androidx.annotation.Keep

@Keep
data class MyTemplateListBean(
    val covers: List<MyTemplateBean>
) {
    @Keep
    data class MyTemplateBean(
        val id: Int,
        val url: String,
        var choose: Int,
        val file_type: Int,
        var finalBgUrl: String = ""
    )
}
