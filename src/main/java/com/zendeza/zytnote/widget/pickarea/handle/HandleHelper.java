/*
 * Moves the crop-box edges held by a handle so they follow a touch point. Each non-null Edge
 * receives the same touch coordinates and image rectangle, horizontal edge first. A side handle
 * holds only one Edge, so the other axis is left unchanged.
 */
package com.zendeza.zytnote.widget.pickarea.handle;

import android.graphics.RectF;

import com.zendeza.zytnote.widget.pickarea.edge.Edge;

/**
 * 边框更新处理助手
 */
class HandleHelper {

    /**
     * 水平边框
     */
    private Edge horizontalEdge;

    /**
     * 垂直边框
     */
    private Edge verticalEdge;

    HandleHelper(Edge horizontalEdge, Edge verticalEdge){
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
    }

    /**
     * 更新坐标
     *
     * @param x 实际图片上的触摸坐标
     * @param y 实际图片上的触摸坐标
     * @param imageRect 目标图片坐标区域
     */
    void updateCoordinates(float x, float y, RectF imageRect) {

        if (this.horizontalEdge != null) {
            this.horizontalEdge.updateCoordinate(x, y, imageRect);
        }

        if (this.verticalEdge != null) {
            this.verticalEdge.updateCoordinate(x, y, imageRect);
        }
    }

}
