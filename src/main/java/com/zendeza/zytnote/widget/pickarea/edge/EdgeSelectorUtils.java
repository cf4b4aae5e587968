/*
 * Maps a touch point to the crop-box handle it grabs, and measures how far the touch sits from
 * that handle. getTouchedSelector tries the corners, then the edges, then the interior, using
 * mTouchRadius as the hit distance. calculateOffset then writes the gap between the touch and the
 * chosen handle into a caller-supplied PointF. All methods are static and keep no state.
 */
package com.zendeza.zytnote.widget.pickarea.edge;

import android.graphics.PointF;

import com.zendeza.zytnote.widget.pickarea.handle.CropWindowEdgeSelector;

/**
 * 边框选取器工具
 *
 */
public class EdgeSelectorUtils {

    /**
     * 计算两点之间的直线距离
     */
    private static float distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance: from (0,0) to (3,4) gives sqrt(9+16) = 5.
        final float x = x2 - x1;
        final float y = y2 - y1;
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * 计算指定选取器与实际位置的触摸偏移量
     *
     * @param selector 边框选取器
     * @param actualTouchX 实际触摸X轴坐标
     * @param actualTouchY 实际触摸Y轴坐标
     * @param left 裁剪框左边缘X轴坐标
     * @param top 裁剪框上边缘Y轴坐标
     * @param right 裁剪框右边缘X轴坐标
     * @param bottom 裁剪框下边缘Y轴坐标
     * @param offset 偏移量
     */
    public static void calculateOffset(CropWindowEdgeSelector selector, float actualTouchX,
                                       float actualTouchY, float left, float top,
                                       float right, float bottom, PointF offset){

        // Adding the offset to the touch point gives the handle's position. For example, TOP_LEFT
        // with left 100, top 100 and a touch at (105,110) yields (-5,-10). Side selectors leave
        // the other axis at 0.
        float offsetX = 0;
        float offsetY = 0;

        // The selector must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (selector) {

            case TOP_LEFT:
                offsetX = left - actualTouchX;
                offsetY = top - actualTouchY;
                break;

            case TOP_RIGHT:
                offsetX = right - actualTouchX;
                offsetY = top - actualTouchY;
                break;

            case BOTTOM_LEFT:
                offsetX = left - actualTouchX;
                offsetY = bottom - actualTouchY;
                break;

            case BOTTOM_RIGHT:
                offsetX = right - actualTouchX;
                offsetY = bottom - actualTouchY;
                break;

            case LEFT:
                offsetX = left - actualTouchX;
                offsetY = 0;
                break;

            case TOP:
                offsetX = 0;
                offsetY = top - actualTouchY;
                break;

            case RIGHT:
                offsetX = right - actualTouchX;
                offsetY = 0;
                break;

            case BOTTOM:
                offsetX = 0;
                offsetY = bottom - actualTouchY;
                break;

            case CENTER:
                // CENTER measures from the middle of the box: left 100 and right 300 give centerX
                // 200, so a touch at x 230 gives offsetX -30.
                final float centerX = (right + left) / 2;
                final float centerY = (bottom + top) / 2;
                offsetX = centerX - actualTouchX;
                offsetY = centerY - actualTouchY;
                break;

            default:
        }

        offset.x = offsetX;
        offset.y = offsetY;
    }

    /**
     * 获取当前触摸位置命中的边框选取器
     */
    public static CropWindowEdgeSelector getTouchedSelector(float x, float y, float left, float top,
                                                            float right, float bottom, float mTouchRadius){
        // Corners are compared with strict <, so on a tie the first corner in TOP_LEFT, TOP_RIGHT,
        // BOTTOM_LEFT, BOTTOM_RIGHT order is kept.
        CropWindowEdgeSelector selector = null;
        float minDistance = Float.POSITIVE_INFINITY;

        //1.获取最近的边框点选取器
        final float topLeftDistance = EdgeSelectorUtils.distance(x, y, left, top);

        if (topLeftDistance < minDistance) {
            minDistance = topLeftDistance;
            selector = CropWindowEdgeSelector.TOP_LEFT;
        }

        final float topRightDistance = EdgeSelectorUtils.distance(x, y, right, top);

        if (topRightDistance < minDistance) {
            minDistance = topRightDistance;
            selector = CropWindowEdgeSelector.TOP_RIGHT;
        }

        final float bottomLeftDistance = EdgeSelectorUtils.distance(x, y, left, bottom);

        if (bottomLeftDistance < minDistance) {
            minDistance = bottomLeftDistance;
            selector = CropWindowEdgeSelector.BOTTOM_LEFT;
        }

        final float bottomRightDistance = EdgeSelectorUtils.distance(x, y, right, bottom);

        if (bottomRightDistance < minDistance) {
            minDistance = bottomRightDistance;
            selector = CropWindowEdgeSelector.BOTTOM_RIGHT;
        }

        // A corner wins only within mTouchRadius. With box 100,100,300,300, radius 20 and a touch
        // at (105,110), the touch is 11.2 from TOP_LEFT, so TOP_LEFT is returned.
        if (minDistance <= mTouchRadius) {
            return selector;
        }

        //2.获取最近的边缘点选取器
        if (isNearHorizontalEdge(x, y, left, right, top, mTouchRadius)) {
            return CropWindowEdgeSelector.TOP;
        }

        if (isNearHorizontalEdge(x, y, left, right, bottom, mTouchRadius)) {
            return CropWindowEdgeSelector.BOTTOM;
        }

        if (isNearVerticalEdge(x, y, left, top, bottom, mTouchRadius)) {
            return CropWindowEdgeSelector.LEFT;
        }

        if (isNearVerticalEdge(x, y, right, top, bottom, mTouchRadius)) {
            return CropWindowEdgeSelector.RIGHT;
        }

        //3.判断是否位于裁剪框内部
        if (isInsideCenter(x, y, left, top, right, bottom)) {
            return CropWindowEdgeSelector.CENTER;
        }

        return null;
    }

    private static boolean isNearHorizontalEdge(float x, float y, float left,
                                                float right, float edgeY, float mTouchRadius) {
        return x > left && x < right && Math.abs(y - edgeY) <= mTouchRadius;
    }

    private static boolean isNearVerticalEdge(float x, float y, float edgeX, float top, float bottom,
                                              float mTouchRadius) {
        return Math.abs(x - edgeX) <= mTouchRadius && y > top && y < bottom;
    }

    private static boolean isInsideCenter(float x, float y, float left, float top, float right, float bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

}
