/*
 * Holds the result of one recognition call: the raw JSON passed to the constructor, alongside
 * fields filled through setters. These include block-style regions and line-style regions_Line,
 * which both start as empty lists. success reports whether the error code is zero.
 */
package com.youdao.ocr.online;

import java.util.ArrayList;
import java.util.List;

public class OCRResult {
    /**
     * Defaults to 0, so a result whose error code was never set counts as a success.
     */
    private int errorCode;

    private String language;

    private List<Region> regions = new ArrayList();
    private List<Region_Line> regions_Line = new ArrayList();
    private String orientation;
    private int textAngle;
    private String type;
    /**
     * Raw response text; the parsed fields are set separately and are not derived from it here.
     */
    private String json;

    public OCRResult(String json) {
        this.json = json;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getJson() {
        return json;
    }

    public String getLanguage() {
        return language;
    }

    public String getOrientation() {
        return orientation;
    }



    public List<Region> getRegions() {
        return regions;
    }


    public List<Region_Line> getRegions_Line() {
        return regions_Line;
    }



    public int getTextAngle() {
        return textAngle;
    }

    public String getType() {
        return type;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    public void setRegions_Line(List<Region_Line> regions) {
        this.regions_Line = regions;
    }

    public void setTextAngle(int textAngle) {
        this.textAngle = textAngle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean success() {
        return (errorCode == 0);
    }

}
