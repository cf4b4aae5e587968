package com.zendeza.zytnote.model.jbean;

/**
 * Answer of note/label/edit: the id of the label created, renamed or deleted.
 */
public class NoteLabelEditBean {
    private String labelId;

    public String getLabelId() {
        return labelId;
    }
}
