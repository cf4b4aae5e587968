/*
 * Holds a label as an id and its text. Equality and hash take in both fields, so two labels match
 * only when id and content both agree.
 */
package com.zendeza.zytnote.room.bean

import java.io.Serializable

data class LabelEntity(
    var id: String,
    var content: String
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true;
        }
        if (other !is LabelEntity) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        if (content != other.content) {
            return false;
        }
        return true;
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Folds content into the hash of id with multiplier 31, so equal labels always hash alike.
        result = 31 * result + content.hashCode()
        return result
    }
}
