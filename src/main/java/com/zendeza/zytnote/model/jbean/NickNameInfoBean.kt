/*
 * Holds one mutable nickname; its default value gives the class a no-argument constructor.
 */
package com.zendeza.zytnote.model.jbean

import androidx.annotation.Keep

@Keep
data class NickNameInfoBean(
    var nickName: String = "",
)
