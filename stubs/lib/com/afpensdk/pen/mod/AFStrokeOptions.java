// Stand-in for the AFPen SDK's stroke options: the width of a built stroke.
package com.afpensdk.pen.mod;

public class AFStrokeOptions {
    /** Stroke width at full pressure, in the dots' coordinates. */
    public double size = 2.0;
}
