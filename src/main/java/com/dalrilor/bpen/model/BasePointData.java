package com.dalrilor.bpen.model;

/**
 * One record decoded by PointDataParser: a point (x, y in mm, pressure) or, for a function
 * record, only the paper type, page number and timestamp in force.
 */
public class BasePointData {

    private float x;
    private float y;
    private int pressure;
    private boolean newPoint;
    private boolean flagBit;
    private int paperType;
    private long pageNum;
    private double timestamp;

    public float getX() { return x; }

    public void setX(float x) { this.x = x; }

    public float getY() { return y; }

    public void setY(float y) { this.y = y; }

    public int getPressure() { return pressure; }

    public void setPressure(int pressure) { this.pressure = pressure; }

    public boolean isNewPoint() { return newPoint; }

    public void setNewPoint(boolean newPoint) { this.newPoint = newPoint; }

    public boolean isFlagBit() { return flagBit; }

    public void setFlagBit(boolean flagBit) { this.flagBit = flagBit; }

    public int getPaperType() { return paperType; }

    public void setPaperType(int paperType) { this.paperType = paperType; }

    public long getPageNum() { return pageNum; }

    public void setPageNum(long pageNum) { this.pageNum = pageNum; }

    public double getTimestamp() { return timestamp; }

    public void setTimestamp(double timestamp) { this.timestamp = timestamp; }
}
