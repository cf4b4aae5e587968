package color

import android.graphics.Color
import com.zendeza.lib.pen.constants.PaletteColor

/**
 * The ARGB of a pen colour. An index of the palette (0..7) gives the palette's colour; any other
 * index (-1 from the colour picker) gives the hex value, and black (the palette's first) when
 * that cannot be read.
 */
object ColorResolver {

    fun isValidColor(index: Int): Boolean = PaletteColor.values().any { it.id == index }

    fun resolve(index: Int, colorHex: String?): Int {
        if (isValidColor(index)) {
            return PaletteColor.fromId(index).toColor()
        }
        return try {
            Color.parseColor(colorHex)
        } catch (e: RuntimeException) {
            PaletteColor.COLOR_0.toColor()
        }
    }

    fun resolveColor(index: Int, colorHex: String?): Int = resolve(index, colorHex)

    fun getPaintColor(style: Int, color: String?): Int = resolve(style, color)
}
