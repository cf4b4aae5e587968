/*
 * Buffers the points of a pen stroke in parallel lists for x, y, pressure (z) and timestamps. It
 * also holds a fixed array of point ids written at the cursor point_c, and stroke metadata: start
 * and end positions, color, width, page, book, record id and a delete flag. The constructor
 * allocates everything through initArray. clearData sets the x, y and pressure lists to null and
 * resets the cursor and stroke fields. It leaves the point ids, timestamps, page, book, record id
 * and delete flag unchanged.
 */
package com.zendeza.zytnote.model.jbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Strokes implements Serializable {
    private int stroksID;
    /**
     * The write position for setPointID. Nothing in this class advances it, so callers move it
     * forward with setPoint_c.
     */
    private int point_c = 0;
    private int pointID[];
    private List<Float> buf1_x;
    private List<Float> buf1_y;
    // 声明一个数组存储笔压信息
    private List<Integer> buf1_z = new ArrayList<Integer>();
    // 记录每个笔画的起始点位置
    private int stroke_sp = 0;
    // 记录每个笔画的终止点位置
    private int stroke_ep = 0;
    // 记录笔画的颜色
    private int stroke_color = 0;
    // 记录笔画的宽度
    private int stroke_width = 0;
    // 记录点是第几页的
    private int pageNum;
    // 记录点是那本书的
    private int bookNum;
    // 记录recordId
    private String recordId = null;
    // 记录点时间
    private List<Long> recordTimestamp = null;
    // 是否被删除
    private boolean isDelete = false;

    /**
     * The capacity of pointID. Calling setPointID when point_c is 3000 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int NUMBER = 3000;

    public Strokes() {
        initArray();
    }

    // 初始化数组
    private void initArray() {
        // stroksID, recordId and isDelete are not reset here.
        point_c = 0;
        pointID = new int[NUMBER];// 图层上点的ID
        buf1_x = new ArrayList<Float>();
        buf1_y = new ArrayList<Float>();
        buf1_z = new ArrayList<Integer>();
        recordTimestamp = new ArrayList<Long>();
        stroke_sp = 0;
        stroke_ep = 0;
        stroke_color = 0;
        stroke_width = 0;
        pageNum = 0;
        bookNum = 0;
    }

    // 清空数据
    public void clearData() {
        point_c = 0;
        buf1_x = null;
        buf1_y = null;
        buf1_z = null;
        stroke_sp = 0;
        stroke_ep = 0;
        stroke_color = 0;
        stroke_width = 0;
    }

    public int getBookNum() {
        return bookNum;
    }

    public List<Float> getBuf1_x() {
        return buf1_x;
    }

    public List<Float> getBuf1_y() {
        return buf1_y;
    }

    public List<Integer> getBuf1_z() {
        return buf1_z;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int[] getPointID() {
        return pointID;
    }

    public int getPoint_c() {
        return point_c;
    }

    public String getRecordId() {
        return recordId;
    }

    public List<Long> getRecordTimestamp() {
        return recordTimestamp;
    }

    public int getStroke_color() {
        return stroke_color;
    }

    public int getStroke_ep() {
        return stroke_ep;
    }

    public int getStroke_sp() {
        return stroke_sp;
    }

    public int getStroke_width() {
        return stroke_width;
    }

    public int getStroksID() {
        return stroksID;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setBookNum(int bookNum) {
        this.bookNum = bookNum;
    }

    /**
     * Uses List.add(index, value), which inserts and shifts later elements rather than replacing.
     * The index must be between 0 and size, or an IndexOutOfBoundsException is thrown. To append
     * in order, pass the current size; for example, after 2 points, index 2 adds a third. After
     * clearData the list is null.
     */
    public void setBuf1_x(int index, float x) {
        buf1_x.add(index, x);
    }

    public void setBuf1_y(int index, float y) {
        buf1_y.add(index, y);
    }

    public void setBuf1_z(int index, int z) {
        buf1_z.add(index, z);
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * The argument is the id, not the index; it is written at point_c. To store consecutive ids,
     * call setPoint_c(getPoint_c() + 1) after each call.
     */
    public void setPointID(int point_ID) {
        this.pointID[this.point_c] = point_ID;
    }

    public void setPoint_c(int i) {
        this.point_c = i;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * The same insert semantics as setBuf1_x. The timestamp list survives clearData, so it can
     * grow longer than the coordinate lists.
     */
    public void setRecordTimestamp(int index, long recordTimestamp) {
        this.recordTimestamp.add(index, recordTimestamp);
    }

    public void setStroke_color(int stroke_color) {
        this.stroke_color = stroke_color;
    }

    public void setStroke_ep(int stroke_ep) {
        this.stroke_ep = stroke_ep;
    }

    public void setStroke_sp(int stroke_sp) {
        this.stroke_sp = stroke_sp;
    }

    public void setStroke_width(int stroke_width) {
        this.stroke_width = stroke_width;
    }

    public void setStroksID(int stroksID) {
        this.stroksID = stroksID;
    }
}
