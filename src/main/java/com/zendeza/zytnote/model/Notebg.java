/*
 * Serializable bean with one string field. Gson reads it from the JSON key "10000" rather than
 * from the field's name.
 */
package com.zendeza.zytnote.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lazy.MarkerAnnotation;

@MarkerAnnotation
public final class Notebg implements Serializable {
    @SerializedName("10000")
    private String virtualPageId;

    public final String getVirtualPageId() {
        return virtualPageId;
    }

    public final void setVirtualPageId(String str) {
        this.virtualPageId = str;
    }

}
