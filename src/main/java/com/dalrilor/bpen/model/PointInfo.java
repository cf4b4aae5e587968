/*
 * Mutable bean with a getter and a setter for each of its eight fields. Nothing is checked or
 * derived here, and a field that was never set reads as Java's default of 0 or false.
 */
package com.dalrilor.bpen.model;

/**
 * A record decoded by PointDataParser.parseModel: like BasePointData, with x and y as the pen's
 * raw integer coordinates.
 */
public class PointInfo {

    /**
     * These are the pen's integer units, not the float millimetres of BasePointData, and this
     * class applies no scaling.
     */
    private int x;
    private int y;
    private int pressure;
    private boolean newPoint;
    private boolean flagBit;
    private int paperType;
    private long pageNum;
    private double timestamp;

    public int getX() { return x; }

    public void setX(int x) { this.x = x; }

    public int getY() { return y; }

    public void setY(int y) { this.y = y; }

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
