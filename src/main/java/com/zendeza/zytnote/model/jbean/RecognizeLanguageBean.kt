/*
 * Wraps a list of recognition-language entities and is declared Serializable for Java
 * serialization.
 */
package com.zendeza.zytnote.model.jbean

import com.zendeza.zytnote.room.bean.RecognizeLanguageEntity
import java.io.Serializable
import androidx.annotation.Keep

@Keep
data class RecognizeLanguageBean(
    val languageList : List<RecognizeLanguageEntity>
) : Serializable
