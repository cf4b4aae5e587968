/*
 * Holds a recognized block of text: its bounding rectangle and the lines inside it, which start as
 * an empty list until setLines replaces them.
 */
package com.youdao.ocr.online;

import java.util.ArrayList;
import java.util.List;

public class Region {

    private Rect boundingBox;

    private List<Line> lines = new ArrayList();

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setBoundingBox(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
    }
}
