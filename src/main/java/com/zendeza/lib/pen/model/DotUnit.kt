/*
 * Serializable data holder for one pen sample: when it was taken, which page and book, its x and y
 * position, force, dot type, action kind, paper size, pen type and line width.
 */
package com.zendeza.lib.pen.model

import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.constants.PenType

import java.io.Serializable

data class DotUnit(
        var timestamp:Long = 0,
        var pageId:Int = -1,
        var bookId:Int = -1,
        var x:Float = -1f,
        var y:Float = -1f,
        var force:Float = 0f,
        var type: Dot.DotType = Dot.DotType.PEN_UP,
        var actionType:Int = PenStroke.ACTION_STROKE,
        var paperWidth:Float = -1f,
        var paperHeight:Float = -1f,
        var penType:Int = PenType.TQL_T111.value,
        var lineWidth:Float = 0f
) : Serializable {

    /**
     * Builds a copy by starting from the no-argument defaults and assigning every constructor
     * property in turn, so any new property must also be assigned here or the copy keeps its
     * default.
     */
    fun copy(): DotUnit {
        val unit = DotUnit()
        unit.force = force
        unit.timestamp = timestamp
        unit.pageId = pageId
        unit.bookId = bookId
        unit.x = x
        unit.y = y
        unit.type = type
        unit.actionType = actionType
        unit.paperWidth = paperWidth
        unit.paperHeight = paperHeight
        unit.penType = penType
        unit.lineWidth = lineWidth
        return unit
    }
}
