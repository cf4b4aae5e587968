/*
 * Eight pen colors keyed by integer id. Each has a hex string that toColor parses into an Android
 * color int. COLOR_0 matches PenStrokeCache's default pen color.
 */
package com.zendeza.lib.pen.constants

import android.graphics.Color

enum class PaletteColor(val id: Int, val value: String) {
    COLOR_0(0, "#151515"),
    COLOR_1(1, "#C739DC"),
    COLOR_2(2, "#137EFB"),
    COLOR_3(3, "#0BD0E9"),
    COLOR_4(4, "#53D769"),
    COLOR_5(5, "#FED02F"),
    COLOR_6(6, "#FF8F21"),
    COLOR_7(7, "#FC3042");

    fun toColor(): Int {
        return Color.parseColor(value)
    }

    companion object {
        /**
         * Linear search over the values; an unknown id such as 9 or -1 returns COLOR_0, so this
         * never throws.
         */
        fun fromId(id: Int): PaletteColor {
            for (mark in values()) {
                if (id == mark.id) {
                    return mark
                }
            }
            return COLOR_0
        }
    }

}
