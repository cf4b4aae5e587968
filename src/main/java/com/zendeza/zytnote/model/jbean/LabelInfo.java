package com.zendeza.zytnote.model.jbean;

/**
 * One label as note/label/get lists it.
 */
public class LabelInfo {
    private String labelId;
    private String labelName;

    public String getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }
}
