package com.zendeza.zytnote.model.jbean;

import java.util.List;

/**
 * Answer of note/label/get: the user's labels.
 */
public class NoteLabelGetBean {
    private List<LabelInfo> list;

    public List<LabelInfo> getList() {
        return list;
    }
}
