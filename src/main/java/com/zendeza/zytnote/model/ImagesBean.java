/*
 * Serializable holder for one image-info FileBean, one preview FileBean and a list of FileBean
 * entries. The setters store the given references directly, including the caller's list.
 */
package com.zendeza.zytnote.model;

import java.io.Serializable;
import java.util.List;

import lazy.MarkerAnnotation;

@MarkerAnnotation
public final class ImagesBean implements Serializable {
    public final FileBean getImageInfo() {
        return imageInfo;
    }

    public final void setImageInfo(FileBean fileBean) {
        this.imageInfo = fileBean;
    }

    public final FileBean getPreview() {
        return preview;
    }

    public final void setPreview(FileBean fileBean) {
        this.preview = fileBean;
    }

    public final List<FileBean> getImgData() {
        return imgData;
    }

    public final void setImgData(List<FileBean> list) {
        this.imgData = list;
    }

    private FileBean imageInfo;
    private FileBean preview;
    private List<FileBean> imgData;

}
