package app.eraser

import android.graphics.Matrix
import com.zendeza.lib.pen.model.DotUnit

/**
 * Moves pen dots between coordinate spaces.
 */
object DotTransform {
    /** A copy of the dot with its position mapped through the matrix. */
    @JvmStatic
    fun transform(dot: DotUnit, matrix: Matrix): DotUnit {
        val point = floatArrayOf(dot.x, dot.y)
        matrix.mapPoints(point)
        return dot.copy().apply {
            x = point[0]
            y = point[1]
        }
    }
}
