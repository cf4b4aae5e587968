/*
 * Names the nine handles of the crop box and binds each one to the helper that moves it. Corners
 * move one horizontal and one vertical Edge, sides move one Edge, and CENTER moves the whole box
 * through CenterHandle. updateCropWindow forwards the touch to that helper.
 */
package com.zendeza.zytnote.widget.pickarea.handle;

import android.graphics.RectF;

import com.zendeza.zytnote.widget.pickarea.edge.Edge;

/**
 *  裁剪界面的边框选取器
 */
public enum CropWindowEdgeSelector {

    TOP_LEFT(new HandleHelper(Edge.TOP, Edge.LEFT)),

    TOP_RIGHT(new HandleHelper(Edge.TOP, Edge.RIGHT)),

    BOTTOM_LEFT(new HandleHelper(Edge.BOTTOM, Edge.LEFT)),

    BOTTOM_RIGHT(new HandleHelper(Edge.BOTTOM, Edge.RIGHT)),

    LEFT(new HandleHelper(null, Edge.LEFT)),

    TOP(new HandleHelper(Edge.TOP, null)),

    RIGHT(new HandleHelper(null, Edge.RIGHT)),

    BOTTOM(new HandleHelper(Edge.BOTTOM, null)),

    CENTER(new CenterHandle());

    /**
     * 边框更新规则集助手
     */
    private HandleHelper mHelper;

    CropWindowEdgeSelector(HandleHelper helper){
        this.mHelper = helper;
    }

    public void updateCropWindow(float x, float y, RectF imageRect) {
        this.mHelper.updateCoordinates(x, y, imageRect);
    }

}
