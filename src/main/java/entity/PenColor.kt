package entity

/**
 * A pen's colour: its palette index (-1 for a colour picked freely) and its "#RRGGBB" value.
 */
data class PenColor(val color: Int, val colorHex: String)
