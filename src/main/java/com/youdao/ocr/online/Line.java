/*
 * Holds one recognized line of text: its bounding rectangle and its words, which start as an empty
 * list until setWords replaces them.
 */
package com.youdao.ocr.online;

import java.util.ArrayList;
import java.util.List;

public class Line {

    private Rect boundingBox;
    private List<Word> words = new ArrayList();

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<Word> getWords() {
        return words;
    }

    public void setBoundingBox(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }
}
