/*
 * Holds one point of a smoothed stroke as a mutable bean. The nine-argument constructor sets paper
 * type, page id, time stamp and the virtual flag, and none of these has a setter. Position, line
 * width, the start and end flags, and decoderate can still be changed later through their setters.
 */
package com.dalrilor.bpen.model;

/**
 * A point of a stroke as StrokeProcessor smooths it. A stroke_end point at (0, 0) is a marker
 * that carries no position, only the end of a stroke.
 */
public class PointData {

    private int paper_type;
    private long page_id;
    private float x;
    private float y;
    private float linewidth;
    private boolean stroke_start;
    private double time_stamp;
    private boolean stroke_end;
    private boolean isvirtual;
    /**
     * Neither constructor takes this value, so it stays 0 until setDecoderate is called.
     */
    private int decoderate;

    /**
     * Leaves every field at its Java default of 0 or false. Paper type, page id, time stamp and
     * the virtual flag can then never change, because they have no setters.
     */
    public PointData() {
    }

    public PointData(int paper_type, long page_id, float x, float y, float linewidth, boolean stroke_start,
                     double time_stamp, boolean stroke_end, boolean isvirtual) {
        this.paper_type = paper_type;
        this.page_id = page_id;
        this.x = x;
        this.y = y;
        this.linewidth = linewidth;
        this.stroke_start = stroke_start;
        this.time_stamp = time_stamp;
        this.stroke_end = stroke_end;
        this.isvirtual = isvirtual;
    }

    public int getPaper_type() { return paper_type; }

    public long getPage_id() { return page_id; }

    public float get_x() { return x; }

    public void setX(float x) { this.x = x; }

    public float get_y() { return y; }

    public void setY(float y) { this.y = y; }

    public float getlinewidth() { return linewidth; }

    public void setLinewidth(float linewidth) { this.linewidth = linewidth; }

    public boolean isStroke_start() { return stroke_start; }

    public void setStroke_start(boolean stroke_start) { this.stroke_start = stroke_start; }

    public double getTime_stamp() { return time_stamp; }

    public boolean isStroke_end() { return stroke_end; }

    public void setStroke_end(boolean stroke_end) { this.stroke_end = stroke_end; }

    public boolean isIsvirtual() { return isvirtual; }

    public int getDecoderate() { return decoderate; }

    public void setDecoderate(int decoderate) { this.decoderate = decoderate; }
}
