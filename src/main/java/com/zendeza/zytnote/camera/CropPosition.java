/*
 * Four corner positions, top-left through bottom-right.
 */
package com.zendeza.zytnote.camera;

public enum CropPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
