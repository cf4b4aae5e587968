package com.dalrilor.bpen.callback;

import com.dalrilor.bpen.model.PointData;

import java.util.List;

/**
 * Receives the smoothed points of a stroke as StrokeProcessor emits them.
 */
public interface StrokeCallback {

    void onStrokePoints(List<PointData> points);
}
