package com.youdao.ocr.online;

import java.util.ArrayList;
import java.util.List;

/**
 * A detected block of text in line mode. Each line is a Word whose text is the whole line.
 */
public class Region_Line {

    private Rect boundingBox;

    private List<Word> lines = new ArrayList();

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<Word> getLines() {
        return lines;
    }
}
