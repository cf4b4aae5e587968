package com.youdao.ocr.online;

/**
 * A box of a text-mode answer, given as "left,top,width,height".
 */
public class Rect {
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public Rect(String boundingBox) {
        int[] v = Rect_Line.numbers(boundingBox, 4);
        left = v[0];
        top = v[1];
        width = v[2];
        height = v[3];
    }
}
