package com.zendeza.zytnote.model.jbean;

/**
 * Answer of note/getorigin: the original image's address and its object key in storage.
 */
public class ImageUrl {
    public String url;
    public String objectKey;
}
