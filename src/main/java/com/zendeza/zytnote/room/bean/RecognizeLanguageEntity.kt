/*
 * Holds one recognition language: its names in three text fields, two sort keys, size and url,
 * plus state for status, download progress, editing and selection. Equality and hash use id only,
 * so changes to that state never alter how an entry matches in a set or list.
 */
package com.zendeza.zytnote.room.bean

import java.io.Serializable

data class RecognizeLanguageEntity(
    var id: String
) : Serializable {
    var languageEn: String? = null
    var languageZh: String? = null
    var languageTc: String? = null
    var sort: Int = 0
    var sortEn: Int = 0
    var lanEn: String? = null
    var size: String? = null
    var url: String? = null
    var status: Int = -1
    var downloadProcess: Float = 0F
    var isEditState: Boolean = false
    var selectStatus: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true;
        }
        if (other !is RecognizeLanguageEntity) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        return true;
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecognizeLanguageEntity(id=$id)"
    }
}
