package com.zendeza.zytnote.widget.pickarea.edge;

import android.graphics.RectF;

/**
 * The four edges of the crop window, each holding its coordinate (x for LEFT and RIGHT, y for TOP
 * and BOTTOM). A dragged edge stays inside the image and at least MIN_CROP_LENGTH from the
 * opposite edge.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    public static final int MIN_CROP_LENGTH = 40;

    private float coordinate;

    public void initCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public float getCoordinate() {
        return coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    /** Moves this edge to the touch point, kept inside imageRect and off the opposite edge. */
    public void updateCoordinate(float x, float y, RectF imageRect) {
        switch (this) {
            case LEFT:
                coordinate = Math.max(imageRect.left, Math.min(x, RIGHT.coordinate - MIN_CROP_LENGTH));
                break;
            case TOP:
                coordinate = Math.max(imageRect.top, Math.min(y, BOTTOM.coordinate - MIN_CROP_LENGTH));
                break;
            case RIGHT:
                coordinate = Math.min(imageRect.right, Math.max(x, LEFT.coordinate + MIN_CROP_LENGTH));
                break;
            default:
                coordinate = Math.min(imageRect.bottom, Math.max(y, TOP.coordinate + MIN_CROP_LENGTH));
        }
    }

    /** Whether this edge lies beyond the image's matching side. */
    public boolean isOutsideMargin(RectF imageRect) {
        switch (this) {
            case LEFT:
                return coordinate < imageRect.left;
            case TOP:
                return coordinate < imageRect.top;
            case RIGHT:
                return coordinate > imageRect.right;
            default:
                return coordinate > imageRect.bottom;
        }
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
