/*
 * Turns a stream of pen PointData samples into cleaned stroke point lists that are delivered
 * through StrokeCallback.onStrokePoints. processStroke feeds each sample to handleStrokeAdded.
 * That method holds one sample back in pointDatas, so the held sample's end flag can be set once
 * its successor is seen. The held sample then either opens a new stroke, with flushStroke closing
 * the old one, or goes to appendStroke, appendStrokeVariant or appendStrokeCallback, chosen by
 * whether ssPointDatas holds no points, one point or more. Those methods share ssPointDatas
 * (placed points), tempPoints (points waiting for a neighbour), the size snapshots and
 * mLastGlyphIndex. They move buffered points using getSmoothCurve, lerp extrapolation and angle
 * and distance tests, and every emission passes through printPoint, which filters the points and
 * marks stroke breaks.
 */
package com.dalrilor.bpen.blemanager;

import com.dalrilor.bpen.callback.StrokeCallback;
import com.dalrilor.bpen.common.AppLog;
import com.dalrilor.bpen.model.PointData;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in instance fields and persists across processStroke calls, so one instance has
 * to receive the samples of a stream in order.
 */
public class StrokeProcessor {
    /**
     * Coordinates of the last non-end point that printPoint kept, or -1 after a stroke end; the
     * jump test uses them only while both are above zero.
     */
    float lastx = -1;
    float lasty = -1;
    /**
     * Set by printPoint after a stroke-end point, so the next point it keeps is flagged as a
     * stroke start.
     */
    boolean laststroke_start = false;
    /**
     * Snapshots of the sizes of tempPoints and ssPointDatas, rewritten at the start of
     * handleStrokeAdded and of each append and flush method, which branch on them.
     */
    int tempCount = 0;
    int lastCount = 0;
    /**
     * Points waiting for their successor before they can be placed; its last element (cp0 in the
     * append methods) is the newest buffered point.
     */
    List<PointData> tempPoints = new ArrayList<>();
    /**
     * One-sample delay queue: it holds the latest incoming sample so that handleStrokeAdded can
     * adjust that sample's end flag when the next sample arrives.
     */
    List<PointData> pointDatas = new ArrayList<>();
    /**
     * Points already placed for the current stroke; they are emitted through printPoint and
     * cleared when a stroke closes.
     */
    List<PointData> ssPointDatas = new ArrayList<>();
    /**
     * First index of ssPointDatas that printPoint emits; processStroke moves it to the last index,
     * and it is reset to 0 when a stroke closes.
     */
    int mLastGlyphIndex = 0;

    /**
     * Euclidean distance in the points' own units; for example (0,0) to (3,4) gives 5.
     */
    public double distance(PointData tempamp, PointData amp) {
        double x = (tempamp.get_x() - amp.get_x()) * (tempamp.get_x() - amp.get_x()) + (tempamp.get_y() - amp.get_y()) * (tempamp.get_y() - amp.get_y());
        return Math.sqrt(x);
    }

    /**
     * Signed turn at p2 in degrees, from the step p1→p2 to the step p2→p3. m is the cross product
     * and n the dot product of the two steps, so atan2 gives the turn, and the sign is flipped.
     * The result lies in (-180, 180]: 0 means straight on and magnitude 180 means doubling back.
     * Example: (0,0), (1,0), (1,1) gives cross 1 and dot 0, so atan2 is 90° and the result is -90.
     */
    public double angle(PointData p1, PointData p2, PointData p3) {

        float x1 = p1.get_x();
        float y1 = p1.get_y();
        float x2 = p2.get_x();
        float y2 = p2.get_y();
        float x3 = p3.get_x();
        float y3 = p3.get_y();
        float p12_x = (x2 - x1);
        float p23_x = (x3 - x2);
        float p12_y = (y2 - y1);
        float p23_y = (y3 - y2);

        float m = p12_x * p23_y - p23_x * p12_y;
        float n = p12_x * p23_x + p12_y * p23_y;

        return Math.atan2(m, n) * -1 * 180 / Math.PI;
    }

    /**
     * Smooths the points in place in four passes and returns a roughness score; callers treat a
     * score of 2 or less as smooth enough to shift buffered points as a group. trim keeps the last
     * trim points out of most edits, although windows may still read them. The passes fix jumps in
     * 4-point windows, pull spikes in 3-point windows back to the midpoint of their neighbours,
     * straighten small zigzags in 4-point windows, then count sharp or uneven turns.
     */
    public int getSmoothCurve(List<PointData> points, int trim) {
        AppLog.logStroke("DrawStroke", "DrawStroke##  getSmoothCurve " + points.size() + "  " + trim);
        // Too few points to form any window: the list is left untouched, and 1 is already within
        // the rate <= 2 threshold that callers test.
        if (points.size() <= 2) return 1;
        if (points.size() >= 4) {
            // Pass 1 slides 4-point windows amp1, p2, p3, ampz starting at index i-1; p12, center
            // and p34 are the three consecutive segment lengths.
            for (int i = 1; i < points.size() - 1 - trim; i++) {
                if (i + 2 < points.size()) {
                    PointData amp1 = points.get(i - 1);
                    PointData p2 = points.get(i);
                    PointData p3 = points.get(i + 1);
                    PointData ampz = points.get(i + 2);
                    double p12 = distance(amp1, p2);
                    double center = distance(p2, p3);
                    double p34 = distance(p3, ampz);
                    double ag312 = angle(amp1, p2, p3);
                    double ag123 = angle(p2, p3, ampz);
                    // A middle segment more than ten times the sum of its neighbours plus 0.5,
                    // while the two turns nearly cancel, is a single jump between p2 and p3.
                    // Example: p12 = 1, p34 = 1 and center = 30 pass because 30 > 25, and center
                    // becomes (1+1)/2/30 ≈ 0.033, a small fraction along amp1→p2.
                    if (((Math.abs((ag312 + ag123))) < 100) && (center > (p12 + p34 + 0.5) * 10)) {
                        center = (p12 + p34) / 2.0 / center;
                        float[] ret = lerp(amp1, p2, (float) center);
                        float dx = ret[0] - p3.get_x();
                        float dy = ret[1] - p3.get_y();
                        // Every point from p3 up to the trimmed end moves by p3 − ret, so the
                        // whole tail after the jump is translated together and keeps its shape.
                        for (int j = i + 1; j < points.size() - trim; j++) {
                            points.get(j).setX(points.get(j).get_x() - dx);
                            points.get(j).setY(points.get(j).get_y() - dy);
                        }
                    } else if (p34 > (p12 + center + 0.5) * 10) {
                        float[] ret = lerp(amp1, p2, 2);
                        float dx = ret[0] - p3.get_x();
                        float dy = ret[1] - p3.get_y();
                        for (int j = i + 2; j < points.size() - trim; j++) {
                            points.get(j).setX(points.get(j).get_x() - dx);
                            points.get(j).setY(points.get(j).get_y() - dy);
                        }
                    }

                }
            }
        }
        // Pass 2 takes 3-point windows and replaces the middle point with its neighbours' midpoint
        // in two cases: a tight 40–90° kink made of tiny steps, or a spike whose two arms each
        // exceed 2.5 times (chord + 0.1) with a turn above 80°. Example: (0,0), (0,3), (0.2,0) has
        // chord 0.2, arms of about 3 > 0.75 and a turn of about 176°, so (0,3) becomes (0.1,0).
        if (points.size() >= 3) {
            for (int i = 1; i < points.size() - trim; i++) {
                if (i + 1 < points.size()) {
                    PointData amp1 = points.get(i - 1);
                    PointData p2 = points.get(i);
                    PointData ampz = points.get(i + 1);
                    double p12 = distance(amp1, p2);
                    double p23 = distance(p2, ampz);
                    double p13 = distance(amp1, ampz);
                    double ag312 = angle(amp1, p2, ampz);
                    if (((p12 < 0.05 && p23 < 0.05 && Math.abs(ag312) > 40 && Math.abs(ag312) <= 90) || (p12 > (p13 + 0.1) * 2.5 && p23 > (p13 + 0.1) * 2.5 && Math.abs(ag312) > 80))) {
                        p2.setX(((points.get(i - 1).get_x() + points.get(i + 1).get_x()) / 2.0f));
                        p2.setY(((points.get(i - 1).get_y() + points.get(i + 1).get_y()) / 2.0f));
                        points.get(i).setX(p2.get_x());
                        points.get(i).setY(p2.get_y());
                    }
                }

            }
        }
        // Pass 3 takes 4-point windows amp1, p2, p3, ampz from index i-2 and edits them only while
        // the outer points are less than 10 apart. ag312 and ag423 are the turns at p2 and p3;
        // ag412 and ag413 are the turns at p2 and p3 measured toward ampz.
        if (points.size() >= 4) {
            for (int i = 2; i < points.size() - trim; i++) {
                if (i + 1 < points.size()) {
                    PointData amp1 = points.get(i - 2);
                    PointData p2 = points.get(i - 1);
                    PointData p3 = points.get(i);
                    PointData ampz = points.get(i + 1);
                    double p12 = distance(amp1, p2);
                    double p23 = distance(p2, p3);
                    double p34 = distance(p3, ampz);
                    double p24 = distance(p2, ampz);
                    distance(amp1, p3);
                    double p14 = distance(amp1, ampz);
                    double ag312 = angle(amp1, p2, p3);
                    double ag423 = angle(p2, p3, ampz);
                    double ag412 = angle(amp1, p2, ampz);
                    double ag413 = angle(amp1, p3, ampz);
                    if (p14 < 10) {

                        // A short middle segment between long outer ones, with the inner points on
                        // opposite sides (ag412 and ag413 of opposite sign): p2 moves to 0.6 of
                        // the way from amp1, and p3 moves 0.4 of the way toward ampz, so each
                        // outer segment shrinks to 0.6 of its length.
                        if (((p12 + p34) > 5.5 * (p23)) && (Math.abs(ag412) < 30 && Math.abs(ag413) < 30 && Math.abs(ag312) > 30 && Math.abs(ag423) > 30)) {
                            if ((ag412 * ag413) < 0) {
                                float[] ret = lerp(amp1, p2, 0.6f);
                                p2.setX(ret[0]);
                                p2.setY(ret[1]);
                                ret = lerp(p3, ampz, 0.4f);
                                p3.setX(ret[0]);
                                p3.setY(ret[1]);
                            }
                        } else if (p12 + p23 + p34 < 0.2 && p12 < 0.1 && p23 < 0.1 && p34 < 0.1 && p14 < 0.1) {
                            float[] ret = lerp(amp1, ampz, (1.0f / 3.0f));
                            p2.setX(ret[0]);
                            p2.setY(ret[1]);
                            ret = lerp(amp1, ampz, (2.0f / 3.0f));
                            p3.setX(ret[0]);
                            p3.setY(ret[1]);
                        } else if (p24 < 0.5 && Math.abs(ag312) > 80 && Math.abs(ag423) > 80) {
                            float[] ret = lerp(amp1, ampz, (float) (1.0f / 3.0f));
                            p2.setX(ret[0]);
                            p2.setY(ret[1]);
                            ret = lerp(amp1, ampz, (float) (2.0f / 3.0f));
                            p3.setX(ret[0]);
                            p3.setY(ret[1]);
                        } else if (p23 > 0.1 && p34 > 0.1 && (Math.abs(ag312 + ag423) < 40) && Math.abs(ag312) + Math.abs(ag423) > 200) {
                            float[] ret = lerp(amp1, ampz, (float) (1.0f / 3.0f));
                            p2.setX(ret[0]);
                            p2.setY(ret[1]);
                            ret = lerp(amp1, ampz, (float) (2.0f / 3.0f));
                            p3.setX(ret[0]);
                            p3.setY(ret[1]);
                        }
                        points.get(i - 1).setX(p2.get_x());
                        points.get(i - 1).setY(p2.get_y());
                        points.get(i).setX(p3.get_x());
                        points.get(i).setY(p3.get_y());
                    }

                    // In the second window (amp1 at index 1), a sharp turn at p2 followed by a
                    // straight run moves amp1 to half a step behind p2 along p3→p2. For example,
                    // p2 = (2,0) and p3 = (4,0) put it at (1,0).
                    if (i == 3 && p12 > 0.02 && p23 > 0.1 && p34 > 0.1 && Math.abs(ag312) > 40 && Math.abs(ag423) < 20) {
                        float[] ret = lerp(p2, p3, -0.5f);
                        amp1.setX(ret[0]);
                        amp1.setY(ret[1]);
                        points.set(i - 2, amp1);
                    }
                    // Mirror fix at the last window: ampz moves to half a step past p3 along
                    // p2→p3. The loop also requires i+1 < size, so this index can match only when
                    // trim is at least 1.
                    if ((i == points.size() - 1 - trim && p12 > 0.1 && p23 > 0.1 && p34 > 0.02 && Math.abs(ag423) > 40 && Math.abs(ag312) < 20)) {
                        float[] ret = lerp(p2, p3, 1.5f);
                        ampz.setX(ret[0]);
                        ampz.setY(ret[1]);
                        points.set(i + 1, ampz);
                    }
                }

            }
        }
        // Pass 4 scores the result. A turn of 40° or more adds 1 if its two segments total over 1,
        // and 1 more if one segment exceeds twice the other, after adding 0.05 to each. Example: a
        // 90° corner between segments of 2 and 0.5 adds 2.
        int rate = 0;
        if (points.size() >= 3) {
            for (int i = 1; i < points.size() - 1 - trim; i++) {
                if (i + 1 < points.size()) {
                    PointData amp1 = points.get(i - 1);
                    PointData p2 = points.get(i);
                    PointData ampz = points.get(i + 1);
                    double p12 = distance(amp1, p2);
                    double p23 = distance(p2, ampz);
                    double ag312 = angle(amp1, p2, ampz);
                    if ((Math.abs(ag312) >= 40) && (p12 + p23) > 1) {
                        rate = rate + 1;
                    }
                    // When no uneven sharp turn is found here, a first segment longer than 20 adds
                    // 3 instead.
                    if (Math.abs(ag312) >= 40 && ((p12 + 0.05) > (p23 + 0.05) * 2 || (p23 + 0.05) > (p12 + 0.05) * 2)) {
                        rate = rate + 1;
                    } else if (Math.abs(ag312) >= 40 && ((p12 + 0.05) > (p23 + 0.05) * 5 || (p23 + 0.05) > (p12 + 0.05) * 5)) {
                        rate = rate + 2;
                    } else if (p12 > 20) {
                        rate = rate + 3;
                    }
                }
            }
        }
        // Straight, evenly spaced points score 0; higher values mean rougher input.
        return rate;
    }

    /**
     * Copies ampList[start..end] into a new list for the callback, skipping points with a negative
     * coordinate, and marks stroke breaks. A point after a stroke end, or one more than 50 units
     * from the previous kept point on either axis, is flagged as a stroke start. Marker points
     * built from the current point's paper type, page id and time stamp are inserted at the
     * breaks. The flags of the copied points themselves are changed, and lastx, lasty and
     * laststroke_start carry over between calls.
     */
    public List<PointData> printPoint(List<PointData> ampList, int start, int end) {
        List<PointData> tspoints = new ArrayList<PointData>();
        int i = 0;
        // Both bounds are checked, so an end past the list stops at the last element, and a start
        // beyond the list yields an empty result.
        while (i + start < ampList.size() && (i + start) < end + 1) {
            AppLog.logStroke("DrawStroke", "DrawStroke printPoint " + ampList.size() + "  " + (i + start) + " " + ampList.get(i + start).get_x() + "  " + ampList.get(i + start).get_y() + "  " + ampList.get(i + start).getlinewidth()
                    + "  " + ampList.get(i + start).isStroke_start() + "  " + ampList.get(i + start).isStroke_end() + "  " + ampList.get(i + start).isIsvirtual());
            // Points with either coordinate negative are dropped without updating the jump state.
            if (!(ampList.get(i + start).get_x() < 0 || ampList.get(i + start).get_y() < 0)) {
                if (ampList.get(i + start).isStroke_end()) {
                    laststroke_start = true;
                    // Squared axis gaps above 2500 mean more than 50 units on x or y; for example,
                    // a last point of (10,10) and a current point of (70,12) give 3600 on x. The
                    // test runs only while the last kept non-end point had positive coordinates.
                    if (lastx > 0 && lasty > 0 && ((ampList.get(i + start).get_x() - lastx) * (ampList.get(i + start).get_x() - lastx) > 2500 || (ampList.get(i + start).get_y() - lasty) * (ampList.get(i + start).get_y() - lasty) > 2500)) {
                        // A far stroke end becomes an isolated point: a marker before it, its
                        // start flag set, and a marker after it.
                        PointData ssAmp = new PointData(ampList.get(i + start).getPaper_type(), ampList.get(i + start).getPage_id(), 0, 0, 0, false, ampList.get(i + start).getTime_stamp(), true, false);
                        tspoints.add(ssAmp);
                        ampList.get(i + start).setStroke_start(true);
                        tspoints.add(ampList.get(i + start));
                        ssAmp = new PointData(ampList.get(i + start).getPaper_type(), ampList.get(i + start).getPage_id(), 0, 0, 0, false, ampList.get(i + start).getTime_stamp(), true, false);
                        tspoints.add(ssAmp);
                    } else {
                        // A near stroke end loses its end flag and is followed by a single marker
                        // point.
                        ampList.get(i + start).setStroke_end(false);
                        tspoints.add(ampList.get(i + start));
                        PointData ssAmp = new PointData(ampList.get(i + start).getPaper_type(), ampList.get(i + start).getPage_id(), 0, 0, 0, false, ampList.get(i + start).getTime_stamp(), true, false);
                        tspoints.add(ssAmp);
                    }
                    // Reset so that the first point of the next stroke never runs the jump test
                    // against the old stroke.
                    lastx = -1;
                    lasty = -1;
                } else {
                    // The first point after a stroke end, or a point already flagged as a start,
                    // is marked as a start and skips the jump test.
                    if (laststroke_start || ampList.get(i + start).isStroke_start()) {
                        ampList.get(i + start).setStroke_start(true);
                    } else {
                        // A mid-stroke jump of more than 50 units opens a new stroke: a marker
                        // goes in before the point, and the point is flagged as a start.
                        if (lastx > 0 && lasty > 0 && ((ampList.get(i + start).get_x() - lastx) * (ampList.get(i + start).get_x() - lastx) > 2500 || (ampList.get(i + start).get_y() - lasty) * (ampList.get(i + start).get_y() - lasty) > 2500)) {
                            PointData ssAmp = new PointData(ampList.get(i + start).getPaper_type(), ampList.get(i + start).getPage_id(), 0, 0, 0, false, ampList.get(i + start).getTime_stamp(), true, false);
                            tspoints.add(ssAmp);
                            ampList.get(i + start).setStroke_start(true);
                        }
                    }
                    laststroke_start = false;
                    // Only kept non-end points move the jump reference.
                    lastx = ampList.get(i + start).get_x();
                    lasty = ampList.get(i + start).get_y();
                    tspoints.add(ampList.get(i + start));
                }
            }
            i++;
        }
        return tspoints;
    }


    /**
     * Takes one incoming sample, but the sample processed is the one held in pointDatas (curAmp),
     * so each sample's end flag can depend on its successor. curAmp then either opens a new stroke
     * or goes to the append method chosen by the sizes of ssPointDatas and tempPoints. The new
     * sample takes curAmp's place in the queue, unless it is a (0,0) end marker.
     */
    public void handleStrokeAdded(PointData pd, StrokeCallback callback) {
        PointData curAmp = new PointData();
        if (!pd.isStroke_end()) {
            AppLog.logRaw("DrawStroke##DrawStroke#@", pd.get_x() + "," + pd.get_y() + "," + pd.getlinewidth() + "," + (pd.isStroke_start() ? 1 : 0) + "," + (pd.isStroke_end() ? 1 : 0) + "," + (pd.isIsvirtual() ? 1 : 0));
        }
        AppLog.logRaw("DrawStroke", "DrawStroke##DrawStroke x=" + pd.get_x() + " y=" + pd.get_y() + " w=" + pd.getlinewidth() + " start=" + pd.isStroke_start() + " end=" + pd.isStroke_end() + " virtual=" + pd.isIsvirtual() + " tssize=" + pointDatas.size() + " ssize=" + ssPointDatas.size() + " ts=" + tempPoints.size() + " rate=" + pd.getDecoderate());
        if (pointDatas.size() > 0) {
            curAmp = pointDatas.remove(0);
            // A stroke-end sample at (0,0) acts as a pen-up signal. It is not queued, so the queue
            // empties, and curAmp becomes the stroke's last point and takes that sample's decode
            // rate.
            if (pd.isStroke_end() && pd.get_x() == 0 && pd.get_y() == 0) {
                curAmp.setStroke_end(true);
                curAmp.setDecoderate(pd.getDecoderate());
            } else {
                // A sample that starts a stroke marks the held point as the end of the previous
                // stroke.
                if (pd.isStroke_start()) {
                    curAmp.setStroke_end(true);
                }
                pointDatas.add(pd);
            }
            // The sizes are captured before any list changes, so the branches below see the state
            // left by the previous sample.
            lastCount = ssPointDatas.size();
            tempCount = tempPoints.size();
            // New stroke: the previous stroke's buffered points are flushed into ssPointDatas,
            // whatever lies from mLastGlyphIndex on is emitted, and both lists restart with curAmp
            // as the only buffered point.
            if (curAmp.isStroke_start()) {
                AppLog.logStroke("DrawStroke", "DrawStroke 00  " + tempCount + "  " + ssPointDatas.size());
                if (tempCount > 0) {
                    flushStroke(ssPointDatas, tempPoints);
                }
                AppLog.logStroke("DrawStroke", "DrawStroketemp_count  " + ssPointDatas.size());
                // Emission happens only when at least one placed point lies at or beyond
                // mLastGlyphIndex.
                if (ssPointDatas.size() > 0 && ssPointDatas.size() > mLastGlyphIndex) {
                    callback.onStrokePoints(printPoint(ssPointDatas, mLastGlyphIndex, ssPointDatas.size() - 1));
                }
                mLastGlyphIndex = 0;
                tempPoints.clear();
                ssPointDatas.clear();
                tempPoints.add(curAmp);
            } else if (tempCount == 0 && lastCount == 0) {
                tempPoints.add(curAmp);
            } else if (lastCount == 0) {
                appendStroke(ssPointDatas, tempPoints, curAmp);
            } else if (lastCount == 1) {
                appendStrokeVariant(ssPointDatas, tempPoints, curAmp);
            } else {
                appendStrokeCallback(ssPointDatas, tempPoints, curAmp, callback);

            }
        } else {
            // With nothing held, a sample is queued only if it is not an end and both coordinates
            // are non-zero; anything else that arrives on an empty queue is discarded.
            if (!pd.isStroke_end() && pd.get_x() != 0 && pd.get_y() != 0) {
                pointDatas.add(pd);
            }
        }
    }

    /**
     * Feeds a batch of samples in order, then emits the placed points from mLastGlyphIndex on. The
     * newest sample stays in pointDatas until a later call supplies its successor.
     */
    public void processStroke(List<PointData> stroke, StrokeCallback callback) {
        for (int i = 0; i < stroke.size(); i++) {
            handleStrokeAdded(stroke.get(i), callback);
        }
        // Emits only when at least two placed points lie at or past mLastGlyphIndex. Moving the
        // index to the last index makes the next emission start again at that same point.
        if (ssPointDatas.size() > 0 && mLastGlyphIndex < ssPointDatas.size() - 1) {
            callback.onStrokePoints(printPoint(ssPointDatas, mLastGlyphIndex, ssPointDatas.size() - 1));
            mLastGlyphIndex = ssPointDatas.size() - 1;
        }
    }

    /**
     * Closes the buffered tail of a stroke when a new stroke begins, first flagging the last
     * buffered point t as the stroke end. With no placed point, the buffer is discarded. With one
     * placed point, the buffer is attached near it. With two or more, the buffer is shifted or
     * laid along the direction of the last two placed points. st ends empty on every path except
     * the size cutoff, and it must be non-empty on entry.
     */
    public void flushStroke(final List<PointData> ss, final List<PointData> st) {
        lastCount = ss.size();
        tempCount = st.size();
        // The end flag is set before the cutoff check, so even a buffer that is left in place is
        // marked.
        st.get(st.size() - 1).setStroke_end(true);
        PointData t = st.get(st.size() - 1);
        new PointData();
        // Buffers longer than 9386 points are left as they are.
        if (tempCount > 9386) {
            return;
        }
        // There is no placed point to attach to, so the buffered points are dropped.
        if (lastCount == 0) {
            st.clear();
            new ArrayList<PointData>();
        } else if (lastCount == 1) {
            PointData p1 = ss.get(ss.size() - 1);
            int rate = getSmoothCurve(st, 1);
            // For a smooth buffer of at least three points, ret is half a step before st[0],
            // extrapolated backwards along st[1]→st[0]. If that lands within 0.2 of the single
            // placed point on both axes, the buffer already continues from it, and every point
            // except t is moved over unchanged.
            if (rate <= 2 && tempCount >= 3) {
                PointData p2 = st.get(0);
                PointData p3 = st.get(1);
                float[] ret = lerp(p2, p3, -0.5f);
                float dx = ret[0] - p1.get_x();
                float dy = ret[1] - p1.get_y();
                if (Math.abs(dx) < 0.2 && Math.abs(dy) < 0.2) {
                    for (int i = 0; i < tempCount - 1; i++) {
                        PointData stoke = st.get(i);
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                        ss.add(stoke);
                    }
                    st.clear();
                }
            }
            // Otherwise every point except t is collapsed onto a tiny diagonal run that starts at
            // (p1.x, t.y) with steps of 0.02; for example, i = 2 lands at (p1.x + 0.04, t.y +
            // 0.04).
            if (st.size() > 0) {
                for (int i = 0; i < tempCount - 1; i++) {
                    PointData stoke = st.get(i);
                    float offset = i * 0.02f;
                    stoke.setX(p1.get_x() + offset);
                    stoke.setY(t.get_y() + offset);
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add00 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                    ss.add(stoke);
                }
            }
            AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add11 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
            // t is appended on both paths, after the rest of the buffer.
            ss.add(t);
            st.clear();
        } else {
            // p1 and cp1 are the last two placed points; their direction is used to continue the
            // stroke.
            PointData p1 = ss.get(ss.size() - 2);
            PointData cp1 = ss.get(ss.size() - 1);
            int rate = getSmoothCurve(st, 0);
            // ret = cp1 + 0.5·(cp1 − p1) is the predicted next point, and the whole buffer, t
            // included, is translated so that st[0] lands on it. Example: p1 = (10,10) and cp1 =
            // (12,10) give (13,10).
            if (rate <= 2 && tempCount > 3) {
                AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add22##pt1  " + p1.get_x() + "  " + p1.get_y() + "  " + p1.getlinewidth() + "  " + p1.isStroke_start() + "  " + p1.isIsvirtual());
                AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add22##pt2  " + cp1.get_x() + "  " + cp1.get_y() + "  " + cp1.getlinewidth() + "  " + cp1.isStroke_start() + "  " + cp1.isIsvirtual());
                float[] ret = lerp(p1, cp1, 1.5f);
                AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add22## " + ret[0] + "  " + ret[1]);
                PointData tp = st.get(0);
                AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add22##pt3  " + tp.get_x() + "  " + tp.get_y() + "  " + tp.getlinewidth() + "  " + tp.isStroke_start() + "  " + tp.isIsvirtual());
                for (int i = 0; i < tempCount; i++) {
                    PointData stoke = st.get(i);
                    stoke.setX( stoke.get_x() + ret[0] - tp.get_x());
                    stoke.setY( stoke.get_y() + ret[1] - tp.get_y());
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add22 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                    ss.add(stoke);
                }
                st.clear();
            }
            // While st still holds points and t is virtual or st holds more than one, each
            // buffered point is laid on the ray beyond cp1 at alpha 1 + i/8 of the last placed
            // segment: i = 0 lands on cp1, and i = 1 lands an eighth of a segment further. Points
            // that would get a negative coordinate are skipped and not placed. A single real t is
            // placed as it is.
            if (t.isIsvirtual() || st.size() != 1) {
                if (st.size() > 0) {
                    for (int i = 0; i < tempCount; i++) {
                        PointData stoke = st.get(i);
                        float[] ret = lerp(p1, cp1, i / 8.0f + 1.0f);
                        if(ret[0] < 0 || ret[1] < 0){
                            continue;
                        }
                        stoke.setX( ret[0]);
                        stoke.setY( ret[1]);
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add44 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                        ss.add(stoke);
                    }
                }
            } else {
                AppLog.logStroke("DrawStroke", "DrawStroke AddStokeX stoke.add33 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isStroke_end() + "  " + t.isIsvirtual());
                ss.add(t);
            }
            st.clear();
        }
    }

    /**
     * Places curAmp (t) while ss is still empty; cp0 is the newest buffered point, and st must be
     * non-empty. A real cp0 that is alone in the buffer becomes the first placed point, with its
     * start flag set. With more buffered points, the branch depends on whether cp0 and t are
     * virtual. It either shifts the buffer so it runs smoothly into cp0, or lays points backwards
     * from cp0. Finally it buffers t, or places t when t ends the stroke.
     */
    public void appendStroke(final List<PointData> ss, final List<PointData> st, PointData t) {
        lastCount = ss.size();
        tempCount = st.size();
        PointData cp0 = st.get(st.size() - 1);
        new PointData();
        if (tempCount == 1) {
            if (!(cp0.isIsvirtual())) {
                cp0.setStroke_start(true);
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add11 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                ss.add(cp0);
                st.remove(st.size() - 1);
                AppLog.logTemp("DrawStroke", "DrawStroke AddStoke01 tempadd22 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
            } else {
                AppLog.logTemp("DrawStroke", "DrawStroke AddStoke01 tempadd33 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                // A virtual first point stays buffered and passes its start flag on to t.
                if (cp0.isStroke_start()) {
                    t.setStroke_start(true);
                }
            }
            st.add(t);
            // A real stroke end is also placed at once, and it remains in st as well.
            if (t.isStroke_end() && !(t.isIsvirtual())) {
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add44 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                ss.add(t);
            }
        } else if (tempCount > 1) {
            // rest counts the buffered points before cp0, which sits at index rest.
            int rest = tempCount - 1;

            if (!(cp0.isIsvirtual()) && !(t.isIsvirtual())) {
                int rate = getSmoothCurve(st, 1);

                // For a smooth buffer of three or more points, ret is half a step past cp0 along
                // the last buffered segment. Every point before cp0 is translated by cp0 − ret and
                // placed, which leaves st empty, so only cp0 and t remain to handle.
                if (rate <= 2 && tempCount >= 3) {
                    PointData cpz = st.get(st.size() - 1);
                    PointData cp2 = st.get(st.size() - 2);
                    float[] ret = lerp(cp2, cpz, 1.5f);
                    for (int i = 0; i < rest; i++) {
                        PointData stoke = st.get(i);
                        stoke.setX( stoke.get_x() - ret[0] + cp0.get_x());
                        stoke.setY( stoke.get_y() - ret[1] + cp0.get_y());
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add55 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                        ss.add(stoke);
                    }
                    st.clear();
                }
                // find the first buffered point, counting back, that lies far from t
                int jj = st.size() - 1;
                // Only positive gaps count (t.x − r.x or t.y − r.y above 4), and the scan also
                // stops at any index of 10 or more. jj ends at 0 if nothing matches, or at -1 when
                // st is already empty.
                for (; jj > 0; jj--) {
                    PointData r = st.get(jj);
                    if (t.get_x() - r.get_x() > 4 || t.get_y() - r.get_y() > 4 || jj >= 10) {
                        break;
                    }
                }
                // Points from jj on, including cp0 at index rest, move onto the line through cp0
                // and t behind cp0, at alpha −(rest − i + 1)/2 − 1 with integer division. For rest
                // = 3 this gives −2 at i = 2 (cp0 − 2·(t − cp0)) and −1 at i = 3 (2·cp0 − t).
                // Points before jj are placed as they are.
                for (int i = 0; i < st.size(); i++) {
                    if (i >= jj && i >= 0) {
                        PointData stoke = st.get(i);
                        float[] ret = lerp(cp0, t, -(rest - i + 1) / 2.0f - 1.0f);
                        stoke.setX(ret[0]);
                        stoke.setY(ret[1]);

                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add66 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                        ss.add(stoke);
                    } else {
                        PointData stoke = st.get(i);
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add66\uffe5\uffe5 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                        ss.add(stoke);
                    }
                }
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add77 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                // cp0 is added only if the loop did not already place it as the last element,
                // which avoids a duplicate.
                if (ss.isEmpty() || ss.get(ss.size() - 1) != cp0) {
                    ss.add(cp0);
                }
                st.clear();
                // t is buffered to wait for its successor, or placed directly when it ends the
                // stroke.
                if (!(t.isStroke_end())) {
                    AppLog.logTemp("DrawStroke", "DrawStroke AddStoke01 tempadd99 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    st.add(t);
                } else {
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add88 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    ss.add(t);
                }
            } else if (!(cp0.isIsvirtual()) && (t.isIsvirtual())) {
                int rate = getSmoothCurve(st, 1);
                if (rate <= 2 && tempCount > 3) {
                    int size = st.size();
                    float[] ret = lerp(st.get(size - 2), st.get(size - 1), 1.5f);
                    for (int i = 0; i < rest; i++) {
                        PointData stoke = st.get(i);
                        stoke.setX( stoke.get_x() - ret[0] + cp0.get_x());
                        stoke.setY( stoke.get_y() - ret[1] + cp0.get_y());
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add100 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                        ss.add(stoke);
                    }
                }
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add111 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                ss.add(cp0);
                st.clear();
                if (t.isStroke_end()) {
                    t.getlinewidth();
                    ss.get(ss.size() - 1).setStroke_end(true);
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add122 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                } else {
                    AppLog.logTemp("DrawStroke", "DrawStroke AddStoke01 tempadd133 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    st.add(t);
                }
            } else {
                // Virtual cp0: nothing is placed until t ends the stroke, and a virtual end leaves
                // both lists unchanged.
                if (t.isStroke_end()) {
                    if (!t.isIsvirtual()) {
                        int rate = getSmoothCurve(st, 1);
                        // Same smooth shift as above, with a threshold of more than one buffered
                        // point.
                        if (rate <= 2 && tempCount > 1) {
                            float[] ret = lerp(st.get(st.size() - 2), st.get(st.size() - 1), 1.5f);
                            for (int i = 0; i < rest; i++) {
                                PointData stoke = st.get(i);
                                stoke.setX( stoke.get_x() - ret[0] + cp0.get_x());
                                stoke.setY( stoke.get_y() - ret[1] + cp0.get_y());
                                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add144 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                                ss.add(stoke);
                            }
                            st.clear();
                        }
                        // If no shift took place, only st[0] is placed, at 0.05 less than t on
                        // both axes, just ahead of t itself.
                        if (st.size() > 0) {
                            PointData stoke = st.get(0);
                            stoke.setX(t.get_x() - 0.05f);
                            stoke.setY(t.get_y() - 0.05f);
                            AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add155 " + stoke.get_x() + "  " + stoke.get_y() + "  " + stoke.getlinewidth() + "  " + stoke.isStroke_start() + "  " + stoke.isIsvirtual());
                            ss.add(stoke);
                        }
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke01 stoke.add166 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                        ss.add(t);
                    }
                } else {
                    AppLog.logTemp("DrawStroke", "DrawStroke AddStoke01 tempadd177 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    st.add(t);
                }
            }
        }
    }


    /**
     * Places curAmp (t) once ss holds two or more points. When t ends the stroke, ss is emitted
     * from mLastGlyphIndex through the callback, mLastGlyphIndex is reset and both lists are
     * cleared. Every path where t is not an end returns early and keeps the lists. In between,
     * buffered points are repositioned to join the last placed points to cp0 and t, by comparing
     * extrapolations taken from both ends of the buffer.
     */
    public void appendStrokeCallback(List<PointData> ss, List<PointData> st, PointData t, StrokeCallback callback) {
        lastCount = ss.size();
        tempCount = st.size();
        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 temp " + tempCount);
        // An empty buffer makes the method return before it touches t or either list.
        if (tempCount <= 0) {
            return;
        }
        PointData cp0 = st.get(st.size() - 1);
        new PointData();
        if (tempCount == 1) {
            // A real cp0 is placed, and t takes its slot as the only buffered point.
            if (!(cp0.isIsvirtual())) {
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add11 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                ss.add(cp0);
                AppLog.logTemp("DrawStroke", "DrawStroke AddStoke21 temp 22 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                st.set(st.size() - 1,t);

            } else {
                // A virtual cp0 before a real t moves to the midpoint between the last placed
                // point and t, and is then placed.
                if (!t.isIsvirtual()) {
                    PointData tp = ss.get(ss.size() - 1);
                    cp0.setX( (tp.get_x() + t.get_x()) / 2.0f);
                    cp0.setY( (tp.get_y() + t.get_y()) / 2.0f);
                    AppLog.logRaw("DrawStroke", "DrawStroke AddStoke21 stoke.add33 " + tp.get_x() + "  " + tp.get_y() + "  " + t.get_x() + "  " + t.get_y() + "  ");
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add44 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                    ss.add(cp0);
                    st.remove(st.size() - 1);
                    AppLog.logTemp("DrawStroke", "DrawStroke AddStoke21 temp 55 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                } else {
                    // Both virtual: cp0 is placed when it continues the placed tail evenly
                    // (spacing equal within 0.1 and a turn under 10°). It is also placed when it
                    // lies within 0.1 of the last placed point after a step more than five times
                    // longer. Otherwise it stays buffered next to t.
                    PointData pt = ss.get(ss.size() - 2);
                    PointData pt1 = ss.get(ss.size() - 1);
                    PointData first = st.get(0);
                    double off = angle(pt, pt1, first);
                    double d1 = distance(pt, pt1);
                    double d2 = distance(pt1, first);
                    if (Math.abs(d1 - d2) < 0.1 && Math.abs(off) < 10) {
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add66 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                        ss.add(cp0);
                        st.remove(st.size() - 1);
                        AppLog.logTemp("DrawStroke", "DrawStroke AddStoke21 temp 77 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    } else if (d1 > (d2 + 0.05) * 5 && d2 < 0.1) {
                        lerp(pt, pt1, (float) (d2 / d1) + 1.0f);
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add88 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                        ss.add(cp0);
                        st.remove(st.size() - 1);
                        AppLog.logTemp("DrawStroke", "DrawStroke AddStoke21 temp 99 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    }
                }
                st.add(t);
            }
            // Only a stroke end continues past here. A real end is placed and emitted; a virtual
            // end flags the last placed point as the end and is then emitted.
            if (!(t.isStroke_end())) {
                return;
            }
            if (!t.isIsvirtual()) {
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add100 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isStroke_end() + "  " + t.isIsvirtual());
                ss.add(t);
                if (ss.size() > 0 && ss.size() > mLastGlyphIndex) {
                    callback.onStrokePoints(printPoint(ss, mLastGlyphIndex, ss.size() - 1));
                }
            } else {
                PointData lastPoint = ss.get(ss.size() - 1);
                lastPoint.setStroke_end(true);
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add111 " + ss.size() + "  " + lastPoint.get_x() + "  " + lastPoint.get_y() + "  " + lastPoint.getlinewidth() + "  " + lastPoint.isStroke_start() + "  " + lastPoint.isStroke_end() + "  " + lastPoint.isIsvirtual());
                if (ss.size() > 0 && ss.size() > mLastGlyphIndex) {
                    callback.onStrokePoints(printPoint(ss, mLastGlyphIndex, ss.size() - 1));
                }
            }
        } else if (tempCount > 1) {
            int rest = tempCount - 1;
            // cp1 is the last placed point.
            PointData cp1 = ss.get(ss.size() - 1);
            if (!(cp0.isIsvirtual()) && !(t.isIsvirtual())) {
                int rate = getSmoothCurve(st, 1);
                // next is half a step past st[1] and pre is half a step before st[0], both taken
                // from the first buffered segment. dx,dy is how far next lies from st[0], and
                // ndx,ndy is how far pre lies from st[size−2]. ssa and ssb apply these offsets to
                // the two ends of the buffer, and off, tangle, td and fd measure how each
                // candidate joins cp_0→cp_1 and cp0→t.
                if (rate <= 2 && tempCount >= 2) {
                    PointData cp_0 = st.get(0);
                    PointData cp_1 = st.get(1);
                    float[] next = lerp(cp_0, cp_1, 1.5f);
                    float[] pre = lerp(cp_0, cp_1, -0.5f);
                    float dx = next[0] - st.get(0).get_x();
                    float dy = next[1] - st.get(0).get_y();
                    float ndx = pre[0] - st.get(st.size() - 2).get_x();
                    float ndy = pre[1] - st.get(st.size() - 2).get_y();
                    PointData ssa = new PointData();
                    PointData ssb = new PointData();
                    ssa.setX( st.get(st.size() - 1).get_x() + dx);
                    ssa.setY( st.get(st.size() - 1).get_y() + dy);
                    ssb.setX( st.get(0).get_x() + ndx);
                    ssb.setY( st.get(0).get_y() + ndy);
                    double off = angle(cp_0, cp_1, ssb);
                    double tangle = angle(ssa, cp0, t);
                    double td = distance(cp_1, ssb);
                    double fd = distance(cp0, ssa);
                    // If the two offsets agree within 0.5, summed over both axes, the points
                    // before cp0 are shifted by their average and placed. Otherwise the offset
                    // with the smaller turn is used, provided that turn is under 10° and both test
                    // distances are under 1.2. If none of these holds, st keeps its points.
                    if ((Math.abs(dx - ndx) + Math.abs(dy - ndy)) < 0.5) {
                        float nx = (dx + ndx) / 2.0f;
                        float ny = (dy + ndy) / 2.0f;
                        for (int jj = 0; jj < rest; jj++) {
                            PointData a = st.get(jj);
                            a.setX( a.get_x() + nx);
                            a.setY( a.get_y() + ny);
                            AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add122 " + a.get_x() + "  " + a.get_y() + "  " + a.getlinewidth() + "  " + a.isStroke_start() + "  " + a.isIsvirtual() + "  " + rest + "  " + st.size());
                            ss.add(a);
                        }
                        st.clear();
                    } else if (Math.abs(off) < Math.abs(tangle) && (Math.abs(off) < 10) && (td < 1.2 && fd < 1.2)) {
                        for (int jj = 0; jj < rest; jj++) {
                            PointData a = st.get(jj);
                            a.setX( a.get_x() + ndx);
                            a.setY( a.get_y() + ndy);
                            AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add133 " + a.get_x() + "  " + a.get_y() + "  " + a.getlinewidth() + "  " + a.isStroke_start() + "  " + a.isIsvirtual());
                            ss.add(a);
                        }
                        st.clear();
                    } else if (Math.abs(tangle) < Math.abs(off) && (Math.abs(tangle) < 10) && (td < 1.2 && fd < 1.2)) {
                        for (int jj = 0; jj < rest; jj++) {
                            PointData a = st.get(jj);
                            a.setX( a.get_x() + dx);
                            a.setY( a.get_y() + dy);
                            AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add144 " + a.get_x() + "  " + a.get_y() + "  " + a.getlinewidth() + "  " + a.isStroke_start() + "  " + a.isIsvirtual());
                            ss.add(a);
                        }
                        st.clear();
                    }
                }
                // For a buffer still unplaced, tangle and off are the turns at the last placed
                // point and at cp0, and k1 and k2 are the turns toward t measured from pt2 and
                // from cp0.
                if (st.size() > 0) {
                    PointData pt1 = ss.get(ss.size() - 2);
                    PointData pt2 = ss.get(ss.size() - 1);
                    double tangle = angle(pt1, pt2, cp0);
                    double off = angle(pt2, cp0, t);
                    double k1 = angle(pt1, pt2, t);
                    double k2 = angle(pt1, cp0, t);
                    // Both turns bend the same way, k1 and k2 share a sign and each exceeds 10°,
                    // and the two turns total less than 155°.
                    if ((tangle >= 0 && off >= 0 || tangle <= 0 && off <= 0) && k1 * k2 > 0 && Math.abs(k1) > 10
                            && Math.abs(k2) > 10 && Math.abs(tangle + off) < 155) {
                        float[] cross = lineIntersection(pt1, pt2, cp0, t);
                        AppLog.logStroke("DrawStroke", " DrawStroke AddStoke21 stoke.add155 cx=" + cross[0] + "  cy=" + cross[1]);
                    } else {
                        // Otherwise the points before cp0 are spaced along pt2→cp0 at ji/(rest+1).
                        // For rest = 3 the fractions are 0, 0.25 and 0.5, so the first point lands
                        // on pt2.
                        for (int ji = 0; ji < rest; ji++) {
                            PointData to = st.get(ji);
                            float[] next = lerp(pt2, cp0, ji / (float) (rest + 1));
                            to.setX( next[0]);
                            to.setY( next[1]);
                            AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add166 " + to.get_x() + "  " + to.get_y() + "  " + to.getlinewidth() + "  " + to.isStroke_start() + "  " + to.isIsvirtual());
                            ss.add(to);
                        }
                    }
                }
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add177 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                ss.add(cp0);
                st.clear();
                // A non-end t is buffered and the method returns, so ss and mLastGlyphIndex carry
                // over to the next sample.
                if (!(t.isStroke_end())) {
                    AppLog.logTemp("DrawStroke", "DrawStroke AddStoke21 temp 199 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    st.add(t);
                    return;
                } else {
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add188 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isStroke_end() + "  " + t.isIsvirtual());
                    ss.add(t);
                    if (ss.size() > 0 && ss.size() > mLastGlyphIndex) {
                        callback.onStrokePoints(printPoint(ss, mLastGlyphIndex, ss.size() - 1));
                    }
                }
            } else if (!(cp0.isIsvirtual()) && (t.isIsvirtual())) {
                int rate = getSmoothCurve(st, 1);
                // pre extrapolates half a step before the start of the buffer. nt extrapolates
                // half a step past st[size−2], using the two points before cp0. dx,dy compares pre
                // with cp1 and ndx,ndy compares nt with cp0. When both agree within 0.25 per axis,
                // the points before cp0 are shifted by minus the average and placed.
                if (rate <= 2 && tempCount >= 3) {
                    PointData cp_0 = st.get(0);
                    PointData cp_1 = st.get(1);
                    float[] pre = lerp(cp_0, cp_1, -0.5f);
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt1 " + cp_0.get_x() + "  " + cp_0.get_y() + "  " + cp_0.getlinewidth() + "  " + cp_0.isStroke_start() + "  " + cp_0.isIsvirtual());
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt2 " + cp_1.get_x() + "  " + cp_1.get_y() + "  " + cp_1.getlinewidth() + "  " + cp_1.isStroke_start() + "  " + cp_1.isIsvirtual());
                    PointData nnext = st.get(st.size() - 3);
                    PointData cp_l = st.get(st.size() - 2);
                    float[] nt = lerp(nnext, cp_l, 1.5f);
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt3 " + nnext.get_x() + "  " + nnext.get_y() + "  " + nnext.getlinewidth() + "  " + nnext.isStroke_start() + "  " + nnext.isIsvirtual());
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt4 " + cp_l.get_x() + "  " + cp_l.get_y() + "  " + cp_l.getlinewidth() + "  " + cp_l.isStroke_start() + "  " + cp_l.isIsvirtual());
                    float dx = pre[0] - cp1.get_x();
                    float dy = pre[1] - cp1.get_y();
                    float ndx = nt[0] - cp0.get_x();
                    float ndy = nt[1] - cp0.get_y();
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt0 " + cp1.get_x() + "  " + cp1.get_y() + "  " + cp1.getlinewidth() + "  " + cp1.isStroke_start() + "  " + cp1.isIsvirtual());
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200##&& mx1= " + pre[0] + "  my1= " + pre[1] + "  mx2= " + nt[0] + "  my2=   " + nt[1]);
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200## " + rest + "  " + dx + "  " + dy + "  " + ndx + "  " + ndy);
                    float diff1 = dx - (ndx);
                    float diff2 = dy - (ndy);
                    if (Math.abs(diff1) < 0.25f && Math.abs(diff2) < 0.25f) {
                        float nx = (dx + ndx) / 2.0f;
                        float ny = (dy + ndy) / 2.0f;
                        for (int jj = 0; jj < rest; jj++) {
                            PointData a = st.get(jj);
                            a.setX( a.get_x() - nx);
                            a.setY( a.get_y() - ny);
                            AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add200 " + a.get_x() + "  " + a.get_y() + "  " + a.getlinewidth() + "  " + a.isStroke_start() + "  " + a.isIsvirtual());
                            ss.add(a);
                        }
                        st.clear();
                    }
                }
                if (st.size() > 0) {
                    lerp(ss.get(ss.size() - 2), ss.get(ss.size() - 1), rest / 2);
                }
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add211 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                ss.add(cp0);
                st.clear();
                // A virtual end is not placed; the last placed point, which is cp0, takes the end
                // flag before emission.
                if (!(t.isStroke_end())) {
                    AppLog.logTemp("DrawStroke", "DrawStroke AddStoke21 temp 233 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    st.add(t);
                    return;
                } else {
                    t.getlinewidth();
                    ss.get(ss.size() - 1).setStroke_end(true);
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add222 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isIsvirtual());
                    if (ss.size() > 0 && ss.size() > mLastGlyphIndex) {
                        callback.onStrokePoints(printPoint(ss, mLastGlyphIndex, ss.size() - 1));
                    }
                }
            } else {
                // Virtual cp0: points only accumulate in the buffer until t ends the stroke.
                if (!(t.isStroke_end())) {
                    AppLog.logTemp("DrawStroke", "DrawStroke AddStoke21 temp 288 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isStroke_end() + "  " + t.isIsvirtual());
                    st.add(t);
                    return;
                } else {
                    if (!t.isIsvirtual()) {
                        int rate = getSmoothCurve(st, 0);
                        // A smooth buffer of more than three points, scored with trim 0: the
                        // points before cp0 are translated by cp0 − next, where next is half a
                        // step before st[0], and then t is placed.
                        if (rate <= 2 && tempCount > 3) {
                            PointData cp_0 = st.get(0);
                            PointData cp_1 = st.get(1);
                            float[] next = lerp(cp_0, cp_1, -0.5f);
                            for (int jj = 0; jj < rest; jj++) {
                                PointData a = st.get(jj);
                                a.setX( a.get_x() - next[0] + cp0.get_x());
                                a.setY( a.get_y() - next[1] + cp0.get_y());
                                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add244 " + a.get_x() + "  " + a.get_y() + "  " + a.getlinewidth() + "  " + a.isStroke_start() + "  " + a.isIsvirtual());
                                ss.add(a);
                            }
                            st.clear();
                        }
                        if (st.size() > 0) {
                            lerp(cp0, t, (rest / 2));
                        }
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add255 " + t.get_x() + "  " + t.get_y() + "  " + t.getlinewidth() + "  " + t.isStroke_start() + "  " + t.isStroke_end() + "  " + t.isIsvirtual());
                        ss.add(t);
                    } else {
                        // Virtual end: pt and pt1 are the last two placed points, and next = pt1 +
                        // 0.5·(pt1 − pt) predicts where the buffer should begin; the points before
                        // cp0 are translated so that st[0] lands on it.
                        PointData pt = ss.get(ss.size() - 2);
                        PointData pt1 = ss.get(ss.size() - 1);
                        int rate = getSmoothCurve(st, 1);
                        if (rate <= 2 && tempCount >= 3) {
                            float[] next = lerp(pt, pt1, 1.5f);
                            PointData cp_0 = st.get(0);
                            AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add266 " + cp_0.get_x() + "  " + cp_0.get_y() + "  " + cp_0.getlinewidth() + "  " + cp_0.isStroke_start() + "  " + cp_0.isStroke_end() + "  " + cp_0.isIsvirtual());
                            for (int jj = 0; jj < rest; jj++) {
                                PointData a = st.get(jj);
                                a.setX( a.get_x() + next[0] - cp_0.get_x());
                                a.setY( a.get_y() + next[1] - cp_0.get_y());
                                ss.add(a);
                            }
                            st.clear();
                        }
                        // Otherwise the points before cp0 continue past t along cp0→t, in steps of
                        // a sixth of that segment. jj = 0 lands on t; with cp0 = (0,0) and t =
                        // (6,0), jj = 1 lands at (7,0).
                        if (st.size() > 0) {
                            for (int jj = 0; jj < rest; jj++) {
                                PointData a = st.get(jj);
                                float[] next = lerp(cp0, t, jj / 6.0f + 1);
                                a.setX( next[0]);
                                a.setY( next[1]);
                                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke21 stoke.add277 " + a.get_x() + "  " + a.get_y() + "  " + a.getlinewidth() + "  " + a.isStroke_start() + "  " + a.isStroke_end() + "  " + a.isIsvirtual());
                                ss.add(a);
                            }
                        }
                    }
                    st.clear();
                    if (ss.size() > 0 && ss.size() > mLastGlyphIndex) {
                        callback.onStrokePoints(printPoint(ss, mLastGlyphIndex, ss.size() - 1));
                    }
                }
            }
        }
        // Reached only after a stroke end has been emitted, so the next stroke starts with empty
        // lists and emission from index 0.
        mLastGlyphIndex = 0 ;
        st.clear();
        ss.clear();
    }

    /**
     * Linear interpolation start + alpha·(end − start): alpha 0 gives start, 1 gives end, 1.5
     * gives a point half a step beyond end, and −0.5 a point half a step before start. Example:
     * start (0,0), end (2,4) and alpha 1.5 give (3,6). It returns a new [x, y] array and does not
     * modify either point.
     */
    public float[] lerp(final PointData start, final PointData end, float alpha) {
        float not_alpha = 1.0f - alpha;
        float[] rt = new float[2];
        rt[0] = start.get_x() * not_alpha + alpha * end.get_x();
        rt[1] = start.get_y() * not_alpha + alpha * end.get_y();
        return rt;
    }

    /**
     * Crossing of the infinite lines p1p2 and p3p4 in slope-intercept form, with a vertical line
     * handled through its x value. Two vertical lines, or equal slopes, return (0,0). Example:
     * (0,0)-(2,2) and (0,2)-(2,0) give k1 = 1, b1 = 0, k2 = −1 and b2 = 2, so x = 2/2 = 1 and y =
     * 1.
     */
    public float[] lineIntersection(final PointData p1, final PointData p2, final PointData p3, final PointData p4) {
        float k1, k2, b1, b2;
        float[] rt = new float[2];

        if (p1.get_x() == p2.get_x() && p3.get_x() == p4.get_x()) {
            rt[0] = (p1.get_x() + p3.get_x()) / 2.0f;
            rt[1] = (p1.get_y() + p3.get_y()) / 2.0f;
            rt[0] = 0;
            rt[1] = 0;
        } else if (p1.get_x() == p2.get_x()) {
            rt[0] = p1.get_x();
            k2 = (p4.get_y() - p3.get_y()) / (p4.get_x() - p3.get_x());
            b2 = p3.get_y() - k2 * p3.get_x();
            rt[1] = k2 * rt[0] + b2;
        } else if (p3.get_x() == p4.get_x()) {
            rt[0] = p3.get_x();
            k1 = (p1.get_y() - p2.get_y()) / (p1.get_x() - p2.get_x());
            b1 = p1.get_y() - k1 * p1.get_x();
            rt[1] = k1 * rt[0] + b1;
        } else {
            k1 = (p1.get_y() - p2.get_y()) / (p1.get_x() - p2.get_x());
            k2 = (p3.get_y() - p4.get_y()) / (p3.get_x() - p4.get_x());
            b1 = p1.get_y() - k1 * p1.get_x();
            b2 = p3.get_y() - k2 * p3.get_x();

            if (k1 == k2) {
                rt[0] = 0;
                rt[1] = 0;
            } else {
                rt[0] = (b2 - b1) / (k1 - k2);
                rt[1] = k1 * rt[0] + b1;
            }
        }
        return rt;
    }

    /**
     * Places curAmp (t) while ss holds exactly one point, and never emits through the callback.
     * Like the other append methods, it branches on whether cp0 and t are virtual, then either
     * buffers t or places points into ss. tail starts as t; when more than one point was buffered,
     * tail ends up as the newest buffered point.
     */
    public void appendStrokeVariant(List<PointData> ss, List<PointData> st, PointData t) {
        PointData tail = t;
        lastCount = ss.size();
        tempCount = st.size();
        PointData cp0 = st.get(st.size() - 1);
        new PointData();
        if (tempCount == 1) {
            // A real cp0 is placed and also stays buffered, with t added after it.
            if (!(cp0.isIsvirtual())) {
                AppLog.logStroke("DrawStroke","DrawStroke AddStoke11 stoke.add11 "+cp0.get_x()+"  "+cp0.get_y()+"  "+cp0.getlinewidth()+"  "+cp0.isStroke_start()+"  "+cp0.isIsvirtual());
                ss.add(cp0);
                AppLog.logTemp("DrawStroke","DrawStroke AddStoke11 tempadd22 "+t.get_x()+"  "+t.get_y()+"  "+t.getlinewidth()+"  "+t.isStroke_start()+"  "+t.isIsvirtual());
            } else {
                // A virtual cp0 before a real t moves to the midpoint of the placed point and t,
                // is placed, and leaves the buffer; two virtual points both stay buffered.
                if (!t.isIsvirtual()) {
                    PointData tp = ss.get(ss.size() - 1);
                    cp0.setX( (tp.get_x() + t.get_x()) / 2.0f);
                    cp0.setY( (tp.get_y() + t.get_y()) / 2.0f);
                    AppLog.logRaw("DrawStroke","DrawStroke AddStoke11 stoke.add33 "+tp.get_x()+"  "+tp.get_y()+"  "+t.get_x()+"  "+t.get_y()+"  ");
                    AppLog.logStroke("DrawStroke","DrawStroke AddStoke11 stoke.add44 "+cp0.get_x()+"  "+cp0.get_y()+"  "+cp0.getlinewidth()+"  "+cp0.isStroke_start()+"  "+cp0.isIsvirtual());
                    ss.add(cp0);
                    st.remove(st.size() - 1);
                    AppLog.logTemp("DrawStroke","DrawStroke AddStoke11 tempadd55 "+t.get_x()+"  "+t.get_y()+"  "+t.getlinewidth()+"  "+t.isStroke_start()+"  "+t.isIsvirtual());
                } else {
                    AppLog.logTemp("DrawStroke","DrawStroke AddStoke11 tempadd66 "+t.get_x()+"  "+t.get_y()+"  "+t.getlinewidth()+"  "+t.isStroke_start()+"  "+t.isIsvirtual());
                }
            }
            st.add(t);
            if (t.isStroke_end() && !(t.isIsvirtual())) {
                AppLog.logStroke("DrawStroke","DrawStroke AddStoke11 stoke.add77 "+t.get_x()+"  "+t.get_y()+"  "+t.getlinewidth()+"  "+t.isStroke_start()+"  "+t.isIsvirtual());
                ss.add(t);
            }
        } else if (tempCount > 1) {
            int rest = tempCount - 1;
            // cp1 is the single placed point.
            PointData cp1 = ss.get(ss.size() - 1);
            if (!(cp0.isIsvirtual()) && !(t.isIsvirtual())) {
                int rate = getSmoothCurve(st, 1);
                // next is half a step before st[0] and zz is half a step past cp0, each compared
                // with the point it should meet: cp1 on the placed side and t on the other. If
                // both mismatches agree within 0.2 per axis, the whole buffer, cp0 included (i
                // runs up to rest), is shifted by minus their average and placed.
                if (rate <= 2 && tempCount >= 2) {
                    PointData cp_0 = st.get(0);
                    PointData cp_1 = st.get(1);
                    float[] next = lerp(cp_0, cp_1, -0.5f);
                    PointData cp2 = st.get(st.size() - 2);
                    PointData cpzz = st.get(st.size() - 1);
                    float[] zz = lerp(cp2, cpzz, 1.5f);
                    float dx1 = next[0] - cp1.get_x();
                    float dy1 = next[1] - cp1.get_y();
                    float dx2 = zz[0] - t.get_x();
                    float dy2 = zz[1] - t.get_y();
                    if((Math.abs(dx1-dx2)<0.2)&&
                            (Math.abs(dy1-dy2)<0.2)){
                        float nx = (dx1+dx2)/2.0f;
                        float ny = (dy1+dy2)/2.0f;
                        for (int i = 0; i <= rest; i++) {
                            PointData tp = st.get(i);
                            tp.setX( tp.get_x() - nx);
                            tp.setY( tp.get_y() - ny);
                            AppLog.logStroke("DrawStroke","DrawStroke AddStoke11 stoke.add88 "+tp.get_x()+"  "+tp.get_y()+"  "+tp.getlinewidth()+"  "+tp.isStroke_start()+"  "+tp.isIsvirtual());
                            ss.add(tp);
                        }
                        st.clear();
                    }
                }
                if (st.size() > 0) {
                    lerp(cp0, t, (-rest/2));
                }
                AppLog.logStroke("DrawStroke","DrawStroke AddStoke11 stoke.add99 "+cp0.get_x()+"  "+cp0.get_y()+"  "+cp0.getlinewidth()+"  "+cp0.isStroke_start()+"  "+cp0.isIsvirtual());
                ss.add(cp0);
                st.clear();
                if (!(t.isStroke_end())) {
                    AppLog.logTemp("DrawStroke","DrawStroke AddStoke11 tempadd111 "+t.get_x()+"  "+t.get_y()+"  "+t.getlinewidth()+"  "+t.isStroke_start()+"  "+t.isIsvirtual());
                    st.add(t);
                } else {
                    AppLog.logStroke("DrawStroke","DrawStroke AddStoke11 stoke.add100 "+t.get_x()+"  "+t.get_y()+"  "+t.getlinewidth()+"  "+t.isStroke_start()+"  "+t.isIsvirtual());
                    ss.add(t);
                }
            } else if (!(cp0.isIsvirtual()) && (t.isIsvirtual())) {
                int rate = getSmoothCurve(st, 1);
                // The same two-ended check against cp1 and t, with tolerance 0.2, but only the
                // points before cp0 are shifted and placed.
                if (rate <= 2 && tempCount >= 3) {
                    PointData cp_0 = st.get(0);
                    PointData cp_1 = st.get(1);
                    float[] pre = lerp(cp_0, cp_1, -0.5f);
                    float[] nt = lerp(st.get(st.size() - 2), st.get(st.size() - 1), 1.5f);
                    float dx = pre[0] - cp1.get_x();
                    float dy = pre[1] - cp1.get_y();
                    float ndx = nt[0] - t.get_x();
                    float ndy = nt[1] - t.get_y();
                    float diff1 = dx - (ndx);
                    float diff2 = dy - (ndy);
                    if (Math.abs(diff1) < 0.2f && Math.abs(diff2) < 0.2f) {
                        float nx = (dx + ndx) / 2.0f;
                        float ny = (dy + ndy) / 2.0f;
                        for (int jj = 0; jj < rest; jj++) {
                            PointData a = st.get(jj);
                            a.setX( a.get_x() - nx);
                            a.setY( a.get_y() - ny);
                            AppLog.logStroke("DrawStroke", "DrawStroke AddStoke11 stoke.add122 "+a.get_x()+"  "+a.get_y()+"  "+a.getlinewidth()+"  "+a.isStroke_start()+"  "+a.isIsvirtual());
                            ss.add(a);
                        }
                        st.clear();
                    }
                }
                // Otherwise the points before cp0 are spaced along cp1→cp0 at i/(rest+1), starting
                // on cp1.
                if (st.size() > 0) {
                    for (int i = 0; i < rest; i++) {
                        float[] next = lerp(cp1, cp0, i / (float) (rest + 1));
                        PointData tp = st.get(i);
                        tp.setX( next[0]);
                        tp.setY( next[1]);
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke11 stoke.add133 "+tp.get_x()+"  "+tp.get_y()+"  "+tp.getlinewidth()+"  "+tp.isStroke_start()+"  "+tp.isIsvirtual());
                        ss.add(tp);
                    }
                }
                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke11 stoke.add144 " + cp0.get_x() + "  " + cp0.get_y() + "  " + cp0.getlinewidth() + "  " + cp0.isStroke_start() + "  " + cp0.isIsvirtual());
                ss.add(cp0);
                st.clear();
                if (!(t.isStroke_end())) {
                    AppLog.logTemp("DrawStroke","DrawStroke AddStoke11 tempadd 166 "+t.get_x()+"  "+t.get_y()+"  "+t.getlinewidth()+"  "+t.isStroke_start()+"  "+t.isIsvirtual());
                    st.add(t);
                } else {
                    // A virtual end is not placed: the last placed point, cp0, takes t's line
                    // width and end flag and becomes the tail.
                    float w = t.getlinewidth();
                    tail = ss.get(ss.size() - 1);
                    tail.setLinewidth(w);
                    tail.setStroke_end(true);
                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke11 stoke.add155 "+tail.get_x()+"  "+tail.get_y()+"  "+tail.getlinewidth()+"  "+tail.isStroke_start()+"  "+tail.isIsvirtual());
                }
            } else {
                // Virtual cp0: points wait in the buffer until t ends the stroke; a non-end t is
                // buffered through the tail step below.
                if (t.isStroke_end()) {
                    if (!t.isIsvirtual()) {
                        int rate = getSmoothCurve(st, 0);
                        // The points before cp0 are translated by cp0 minus the point half a step
                        // past cp0, then placed, and t follows them.
                        if (rate <= 2 && tempCount > 3) {
                            float[] ret = lerp(st.get(st.size() - 2), st.get(st.size() - 1), 1.5f);
                            for (int i = 0; i < rest; i++) {
                                PointData tp = st.get(i);
                                tp.setX( tp.get_x() - ret[0] + cp0.get_x());
                                tp.setY( tp.get_y() - ret[1] + cp0.get_y());
                                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke11 stoke.add177 "+tp.get_x()+"  "+tp.get_y()+"  "+tp.getlinewidth()+"  "+tp.isStroke_start()+"  "+tp.isIsvirtual());
                                ss.add(tp);
                            }
                            st.clear();
                        }
                        AppLog.logStroke("DrawStroke","DrawStroke AddStoke11 stoke.add188 "+t.get_x()+"  "+t.get_y()+"  "+t.getlinewidth()+"  "+t.isStroke_start()+"  "+t.isIsvirtual());
                        ss.add(t);
                    } else {
                        int rate = getSmoothCurve(st, 1);
                        // Virtual end: if the point half a step before st[0] lies within 1.2 of
                        // cp1 on both axes, the points before cp0 are placed unchanged.
                        if (rate <= 2 && tempCount >= 3) {
                            float[] ret = lerp(st.get(0), st.get(1), -0.5f);
                            float dx = ret[0] - cp1.get_x();
                            float dy = ret[1] - cp1.get_y();
                            if (Math.abs(dx) < 1.2 && Math.abs(dy) < 1.2) {
                                for (int i = 0; i < rest; i++) {
                                    PointData tp = st.get(i);
                                    AppLog.logStroke("DrawStroke", "DrawStroke AddStoke11 stoke.add199 "+tp.get_x()+"  "+tp.get_y()+"  "+tp.getlinewidth()+"  "+tp.isStroke_start()+"  "+tp.isIsvirtual());
                                    ss.add(tp);
                                }
                                st.clear();
                            }
                        }
                        // Otherwise they collapse onto a short diagonal starting at cp1 with steps
                        // of 0.02, and cp0 is placed after them.
                        if (st.size() > 0) {
                            for (int i = 0; i < rest; i++) {
                                PointData tp = st.get(i);
                                float offset = i * 0.02f;
                                tp.setX(cp1.get_x() + offset);
                                tp.setY(cp1.get_y() + offset);
                                AppLog.logStroke("DrawStroke", "DrawStroke AddStoke11 stoke.add200 "+tp.get_x()+"  "+tp.get_y()+"  "+tp.getlinewidth()+"  "+tp.isStroke_start()+"  "+tp.isIsvirtual());
                                ss.add(tp);
                            }
                        }
                        AppLog.logStroke("DrawStroke", "DrawStroke AddStoke11 stoke.add211 "+cp0.get_x()+"  "+cp0.get_y()+"  "+cp0.getlinewidth()+"  "+cp0.isStroke_start()+"  "+cp0.isIsvirtual());
                        ss.add(cp0);
                        st.clear();
                    }
                }
            }
            AppLog.logTemp("DrawStroke", "DrawStroke AddStoke11 tempadd 222 "+tail.get_x()+"  "+tail.get_y()+"  "+tail.getlinewidth()+"  "+tail.isStroke_start()+"  "+tail.isIsvirtual());
            // The tail (t, or the last placed point after a virtual end) is buffered unless it
            // already is the last buffered point; the identity check prevents buffering it twice,
            // and st is left non-empty.
            if (st.isEmpty() || st.get(st.size() - 1) != tail) {
                st.add(tail);
            }
        }
    }

}
