package com.youdao.ocr.online;

/**
 * A box of a line-mode answer: its four corners, given as "x1,y1,x2,y2,x3,y3,x4,y4".
 */
public class Rect_Line {
    public final int[] points;

    public Rect_Line(String boundingBox) {
        points = numbers(boundingBox, 8);
    }

    static int[] numbers(String text, int count) {
        String[] parts = text.split(",");
        if (parts.length != count) {
            throw new IllegalArgumentException("bad bounding box: " + text);
        }
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }
}
