/*
 * Clips pen strokes to a rectangle without changing the caller's list. clipStrokes deep-copies the
 * list through Java serialization, trims each copied stroke to the dots inside the rectangle, and
 * then removes strokes left with no dots.
 */
package app.util

import android.graphics.RectF
import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object PenStrokeUtils {

    fun clipStrokes(penStrokeList: MutableList<PenStroke>, rectF: RectF): MutableList<PenStroke> {
        // The copy needs PenStroke and PenDot to be serializable. If any step fails, an empty list
        // comes back and clipStrokes returns no strokes.
        val tempStrokes = penStrokeList.deepCopy()
        tempStrokes.forEach { penStroke ->
            penStroke.clip(rectF)
        }
        tempStrokes.removeAll { it.list.isEmpty() }
        return tempStrokes
    }

    private fun PenStroke.clip(rectF: RectF) {
        list.removeAll { dot: PenDot -> !rectF.contains(dot.x, dot.y) }
        // A stroke with fewer than two dots inside is emptied. Otherwise the first and last
        // surviving dots are retyped. For example, if only dots 3 to 7 of 10 lie inside, dot 3
        // becomes PEN_DOWN and dot 7 becomes PEN_UP.
        if (list.size < 2) {
            list.clear()
        } else {
            list[0].type = Dot.DotType.PEN_DOWN
            list[list.size - 1].type = Dot.DotType.PEN_UP
        }
    }

    private fun <E> MutableList<E>.deepCopy(): MutableList<E> {
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val out = ObjectOutputStream(byteArrayOutputStream)
            out.writeObject(this)
            val byteArrayInputStream = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
            val ois = ObjectInputStream(byteArrayInputStream)
            return ois.readObject() as MutableList<E>
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mutableListOf()
    }
}
