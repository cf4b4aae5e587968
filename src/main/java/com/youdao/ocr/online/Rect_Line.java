package com.youdao.ocr.online;

/**
 * The box of a word in line mode; the OCR answer gives none, so it stays null.
 */
public class Rect_Line {
}
