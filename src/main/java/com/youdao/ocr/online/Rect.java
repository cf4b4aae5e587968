package com.youdao.ocr.online;

/**
 * A box of an OCR answer, in pixels of the image.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;
}
