/*
 * Serializable stroke that collects PenDot points through addDot, alongside its action, time,
 * color, page, book, line width and pen type. It goes to JSON through toString and comes back
 * through fromJson, both using Gson.
 */
package com.zendeza.lib.pen.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.zendeza.lib.pen.constants.PenType

import java.io.Serializable

class PenStroke : Serializable {
    var action = 0
    var time: Long = 0
    var color = 0
    var colorHex: String = ""
    var page = 0
    var bookId = 6
    var lineWidth = 1f
    var list: MutableList<PenDot> = ArrayList()
    var id:String = ""
    var penType = PenType.TQL_T111.value
    fun addDot(dot: PenDot) {
        list.add(dot)
    }

    /**
     * Serializes every field, including the dot list, to JSON with a new Gson instance on each
     * call.
     */
    override fun toString(): String {
        val gson: Gson = GsonBuilder().create()
        return gson.toJson(this)
    }

    companion object {
        /**
         * Values for action; DotUnit.actionType also takes these, defaulting to ACTION_STROKE.
         */
        const val ACTION_STROKE = 0
        const val ACTION_ERASER = 1
        const val ACTION_AUDIO = 2
        const val ACTION_MARK = 3


        /**
         * Returns null for malformed JSON after printing the stack trace; exceptions other than
         * JsonSyntaxException are not caught.
         */
        fun fromJson(json: String): PenStroke? {
            var penStroke: PenStroke? = null
            try {
                val gson: Gson = GsonBuilder().create()
                penStroke = gson.fromJson(json, PenStroke::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            return penStroke
        }
    }
}
