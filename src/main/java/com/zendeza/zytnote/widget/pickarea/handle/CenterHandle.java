/*
 * Moves the whole crop box so that its center follows the touch point, then corrects edges that
 * fall outside the image rectangle. All four shared Edge coordinates are offset by the same delta.
 * Where isOutsideMargin reports an edge outside imageRect, that edge is set to the image border
 * with initCoordinate and the opposite edge is shifted by the same amount.
 */
package com.zendeza.zytnote.widget.pickarea.handle;

import android.graphics.RectF;

import com.zendeza.zytnote.widget.pickarea.edge.Edge;

class CenterHandle extends HandleHelper {

    CenterHandle(){
        // No edges are passed because updateCoordinates is overridden and never reads the base
        // fields.
        super(null,null);
    }

    @Override
    void updateCoordinates(float x, float y, RectF imageRect) {
        // 获取当前裁剪框各边的坐标
        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();

        // 根据触摸坐标与裁剪框中心的差值计算平移量
        final float wT = (left + right) / 2;
        final float hT = (top + bottom) / 2;

        // The delta is taken from the current center: left 100, right 300 and x 250 give a center
        // of 200 and deltaX 50, applied to both LEFT and RIGHT.
        final float deltaX = x - wT;
        final float deltaY = y - hT;

        // 裁剪框边框的平移
        Edge.LEFT.offset(deltaX);
        Edge.TOP.offset(deltaY);
        Edge.RIGHT.offset(deltaX);
        Edge.BOTTOM.offset(deltaY);


        // 边缘检测并进行边框的调整
        if (Edge.LEFT.isOutsideMargin(imageRect)) {
            float oldLeftCoordinate = Edge.LEFT.getCoordinate();
            Edge.LEFT.initCoordinate(imageRect.left);
            Edge.RIGHT.offset( Edge.LEFT.getCoordinate() - oldLeftCoordinate);
        } else if (Edge.RIGHT.isOutsideMargin(imageRect)) {
            float oldRightCoordinate = Edge.RIGHT.getCoordinate();
            Edge.RIGHT.initCoordinate(imageRect.right);

            float newRightCoordinate = Edge.RIGHT.getCoordinate();
            Edge.LEFT.offset(newRightCoordinate - oldRightCoordinate);
        }

        if (Edge.TOP.isOutsideMargin(imageRect)) {
            float oldTopCoordinate = Edge.TOP.getCoordinate();
            Edge.TOP.initCoordinate(imageRect.top);

            float newTopCoordinate = Edge.TOP.getCoordinate();
            Edge.BOTTOM.offset(newTopCoordinate - oldTopCoordinate);

        } else if (Edge.BOTTOM.isOutsideMargin(imageRect)) {
            float oldBottomCoordinate = Edge.BOTTOM.getCoordinate();
            Edge.BOTTOM.initCoordinate(imageRect.bottom);

            float newBottomCoordinate = Edge.BOTTOM.getCoordinate();
            Edge.TOP.offset(newBottomCoordinate - oldBottomCoordinate);
        }
    }

}
