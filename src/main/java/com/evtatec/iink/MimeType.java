package com.evtatec.iink;

/**
 * The ordinal is part of the native contract: Editor sends it in place of the type.
 */
public enum MimeType {
    TEXT(true, false),
    PNG(false, true),
    JPEG(false, true);

    private final boolean textual;
    private final boolean image;

    MimeType(boolean textual, boolean image) {
        this.textual = textual;
        this.image = image;
    }

    public boolean isTextual() {
        return textual;
    }

    public boolean isImage() {
        return image;
    }
}
