// Stand-in for the AFPen SDK's AFDot: one dot reported by the pen.
package com.afpensdk.structure;

public class AFDot {
    /** Raw page coordinates. */
    public float X;
    public float Y;
    public int page;
    public int book_no;
    /** Coordinate size of the page, from the matching PaperSize. */
    public float book_width;
    public float book_height;
    /** 1 pen down, 0 move, 2 pen up. */
    public int type;
    /** Pressure. */
    public int reserved1;
}
