/*
 * Pen models mapped to integer codes, with UNKNOWN holding 0.
 */
package com.zendeza.lib.pen.constants

enum class PenType(val value: Int) {
    TQL_T111(1),
    TQL_T222(2),
    TQL_T333(3),
    TQL_BBB(4),
    UNKNOWN(0);

    companion object
}
