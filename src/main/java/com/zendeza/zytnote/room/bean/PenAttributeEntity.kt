/*
 * Stores one user's pen, mark and note background settings, keyed by userId. Each color is kept
 * both as an index and as a hex string. Equality, hash and toString all use userId alone.
 */
package com.zendeza.zytnote.room.bean

import java.io.Serializable

data class PenAttributeEntity(
    var userId: String = ""
) : Serializable {
    var penColorIndex: Int = 0
    /**
     * This hex string is set apart from penColorIndex, and nothing here keeps the two in step.
     */
    var penColorHex: String = "#151515"
    var penWidthIndex: Int = 0
    var penWidth: Float = 1.0f
    var markColorIndex: Int = 0
    var markColorHex: String = "#151515"
    var noteBgIndex: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true;
        }
        if (other !is PenAttributeEntity) {
            return false;
        }
        if (userId != other.userId) {
            return false;
        }
        return true;
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        return result
    }

    override fun toString(): String {
        return "PenAttributeEntity(userId=$userId)"
    }
}
