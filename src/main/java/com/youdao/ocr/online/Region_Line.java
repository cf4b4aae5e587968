package com.youdao.ocr.online;

import java.util.ArrayList;
import java.util.List;

/**
 * A detected block of text in line mode. Each line is a Word whose text is the whole line and
 * whose box is its Rect_Line.
 */
public class Region_Line {

    private Rect_Line boundingBox;

    private List<Word> lines = new ArrayList();

    public Rect_Line getBoundingBox() {
        return boundingBox;
    }

    public List<Word> getLines() {
        return lines;
    }

    public void setBoundingBox(Rect_Line boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setLines(List<Word> lines) {
        this.lines = lines;
    }
}
