/*
 * Holds one recognized word: its text plus two independent boxes, boundingBox as a Rect and
 * boundingBox_Line as a Rect_Line. Each box stays null until its own setter is called.
 */
package com.youdao.ocr.online;

public class Word {

    private Rect boundingBox;

    private Rect_Line boundingBox_Line;

    private String text;


    public Rect getBoundingBox() {
        return boundingBox;
    }

    public Rect_Line getBoundingBox_Line() {
        return boundingBox_Line;
    }

    public String getText() {
        return text;
    }

    public void setBoundingBox(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setBoundingBox_Line(Rect_Line boundingBox) {
        this.boundingBox_Line = boundingBox;
    }

    public void setText(String text) {
        this.text = text;
    }
}
