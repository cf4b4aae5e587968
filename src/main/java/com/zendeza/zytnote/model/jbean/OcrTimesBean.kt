/*
 * Carries a remaining OCR usage count together with a status code.
 */
package com.zendeza.zytnote.model.jbean

import androidx.annotation.Keep

@Keep
data class OcrTimesBean(
    val surplusTimes: Int,
    val status: Int
)
