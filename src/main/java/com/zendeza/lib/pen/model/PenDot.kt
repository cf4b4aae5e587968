/*
 * Serializable point of a stroke holding position, force, dot type and line width; PenStroke keeps
 * these in its list.
 */
package com.zendeza.lib.pen.model

import com.midera.tqlpencomm.Dot

import java.io.Serializable

data class PenDot(
    var x:Float = 0f,
    var y:Float = 0f,
    var f:Float = 0f,
    var type:Dot.DotType = Dot.DotType.PEN_MOVE,
    var lineWidth:Float = 0f
) :Serializable{

    /**
     * Copies field by field from a default PenDot, so new properties need an assignment here.
     */
    fun copy(): PenDot {
        val dot = PenDot()
        dot.f = f
        dot.x = x
        dot.y = y
        dot.type = type
        dot.lineWidth = lineWidth
        return dot
    }
}
