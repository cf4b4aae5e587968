/*
 * Removes stray jumps from a live stream of pen dots, taking one dot per correctPoint call. Each
 * dot gets fresh absolute coordinates and joins both the last stroke in strokes and the short
 * window pendingPoints. Once three dots are pending, detectFlyPoint compares their spacing and
 * turn angle against maxLimitDist, which is ten times the average dot spacing of recent strokes
 * with a floor of 5. A match can drop one dot or a whole short stroke. Dots are released two calls
 * late, as new copies, and a pen-up flushes the window. All state lives in the instance and
 * depends on dots arriving in order.
 */
package com.midera.tqlpencomm;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlyPointFilter {

    private final static Dot.DotType penDownType = Dot.DotType.PEN_DOWN;
    private final static Dot.DotType penMoveType = Dot.DotType.PEN_MOVE;
    private final static Dot.DotType penUpType = Dot.DotType.PEN_UP;

    private String logTag = "ocr";

    /**
     * Counts emitPoints calls, including those returning an empty list, and paces the periodic
     * totals log.
     */
    private int batchCount = 0;

    private int inPoints = 0;
    private int outPoints = 0;

    /**
     * The starting values give a limit of 50. Both values are recomputed only when a pen-down
     * arrives while three or more strokes are cached, and reset does not restore them.
     */
    private double avgDistance = 5.0;
    private double maxLimitDist = avgDistance * 10;

    /**
     * Between calls this holds at most two dots, and they are the same objects that end the
     * current stroke in strokes.
     */
    private List<Dot>        pendingPoints = new ArrayList<>();
    /**
     * Recent strokes, each a list of the incoming Dot objects. A pen-down trims the list back to
     * two old strokes before adding the new one.
     */
    private List<List<Dot>> strokes = new ArrayList<>();

    /**
     * atan2 of first minus second gives the direction from dot2 to dot1 in (−π, π]. detectFlyPoint
     * passes both segments in the same order, so their difference is unaffected.
     */
    private static double angleBetween(Dot dot1, Dot dot2) {
        return Math.atan2((dot1.ab_y - dot2.ab_y), (dot1.ab_x - dot2.ab_x));
    }

    /**
     * Averages only gaps between consecutive dots inside each stroke, never across strokes; a
     * stroke of n dots adds n − 1 gaps. With no gaps it returns 0, which the caller lifts to 5.
     */
    private static double averageStrokeDistance(List<List<Dot>> strokes) {

        double totalDist = 0.0;
        int totalCount = 0;

        for (int si = 0; si < strokes.size(); si++) {
            List<Dot> cur_stroke = strokes.get(si);
            for (int pi=1;pi<cur_stroke.size();pi++){
                totalDist += distance(cur_stroke.get(pi-1), cur_stroke.get(pi));
                totalCount += 1;
            }
        }

        if (totalCount > 0) {

            return totalDist / totalCount;
        } else {

            return 0.0;
        }
    }

    /**
     * Maps atan2 output into [0, 2π); for example −π/2 becomes 3π/2.
     */
    private static double normalizeAngle(double angle) {
        if (angle < 0.0) {
            angle += 2 * Math.PI;
        }
        return angle;
    }

    /**
     * Going through the full constructor recomputes ab_x and ab_y from x, fx, y and fy. color is
     * not copied and takes the Dot default.
     */
    private static Dot copyDot(Dot pSrcDot) {

        return new Dot(pSrcDot.Counter, pSrcDot.SectionID, pSrcDot.OwnerID, pSrcDot.BookID, pSrcDot.PageID,
                pSrcDot.timelong, pSrcDot.x, pSrcDot.y, pSrcDot.fx, pSrcDot.fy, pSrcDot.force, pSrcDot.angle,
                pSrcDot.type);
    }

    private static double distance(Dot dot1, Dot dot2) {
        double dx = dot1.ab_x - dot2.ab_x;
        double dy = dot1.ab_y - dot2.ab_y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    // 返回异常点在三点中的下标，无异常返回-1
    private int detectFlyPoint(Dot head_point, Dot center_point, Dot tail_point) {

        double dist_01 = FlyPointFilter.distance(head_point, center_point);//点距
        double dist_12 = FlyPointFilter.distance(center_point, tail_point);
        double dist_02 = FlyPointFilter.distance(head_point, tail_point);

        double angle_01 = FlyPointFilter.angleBetween(head_point, center_point);//角
        double angle_12 = FlyPointFilter.angleBetween(center_point, tail_point);
        double angle_02 = FlyPointFilter.angleBetween(head_point, tail_point);

        angle_01 = normalizeAngle(angle_01);
        angle_12 = normalizeAngle(angle_12);
        angle_02 = normalizeAngle(angle_02);

        Log.i("Te","detect_fly_point [value] dist_01:"+dist_01+", dist_02:"+dist_02+", dist_12:"+dist_12);
        Log.i("Te","detect_fly_point [value] angle_01:"+angle_01+", angle_02:"+angle_02+", angle_12:"+angle_12);

        // The thresholds scale with maxLimitDist; at 50, near is 25, long is 200 and very long is
        // 400.
        double near_dist = maxLimitDist / 2;
        double longlong_dist = maxLimitDist * 4;
        double very_longlong_dist = longlong_dist * 2;
        Log.i("TEST","detect_fly_point [value] max_limit_dist:"+maxLimitDist+", near_dist:"+near_dist+", longlong_dist:"+longlong_dist+", very_longlong_dist:"+very_longlong_dist);

        // Rules are tried in order and the first that returns wins. Index 0 flags a pen-down head
        // that lies far from both later dots while those two are close, after a turn of more than
        // 40 degrees.
        if ((head_point.type == FlyPointFilter.penDownType)                                         //头点为落笔点
                && FlyPointFilter.isAngleDifferent(angle_01, angle_12, Math.PI / 180 * 40)       //两条线夹角大于40度
                && (((dist_01 > maxLimitDist) && (dist_12 < near_dist) && (dist_02 > maxLimitDist))
                || ((dist_01 > longlong_dist) && (dist_12 < maxLimitDist) && (dist_02 > longlong_dist))))
        {
            Log.i("TEST3", "1111111111");
            Log.i("TEST2", "detect_fly_point [0], (" + head_point.ab_x + "," + head_point.ab_y + "),(" + center_point.ab_x + "," + center_point.ab_y + "),(" + tail_point.ab_x + "," + tail_point.ab_y + ")");
            return 0;
        }

        if (((head_point.type == FlyPointFilter.penDownType) && (dist_01 < 4) && (dist_12 > 4) && (dist_02 > 10))

                || ((head_point.type == FlyPointFilter.penDownType) && ((dist_12 > maxLimitDist) && (dist_02 > maxLimitDist))))   {
            Log.i("TEST3", "22222222222");
            Log.i("TEST2", "detect_fly_point [0]111111, (" + head_point.ab_x + "," + head_point.ab_y + "),(" + center_point.ab_x + "," + center_point.ab_y + "),(" + tail_point.ab_x + "," + tail_point.ab_y + ")");
            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist_01 + "),(" + dist_12 + "),(" + dist_02 + ")" + tail_point.Counter);
        }

        // The center type and angle checks apply to all three distance patterns.
        if (center_point.type == FlyPointFilter.penMoveType                                                                                         //中间点为移动点
                && isAngleDifferent(angle_01, angle_12, Math.PI / 180 * 40)                                                                         //两线段差大与40度
                && (((dist_01 > maxLimitDist) && (dist_12 > maxLimitDist) && (dist_02 < near_dist))                                                //前两个线段均大于一定值，后线段较小
                || ((dist_01 > longlong_dist) && (dist_12 > longlong_dist) && (dist_02 < maxLimitDist))                                             //前两线段较长，后面线段较短
                || ((dist_01 > very_longlong_dist) && (dist_02 > very_longlong_dist) && (dist_12 < near_dist)))) {

            Log.i("TEST3", "3333333333");
            Log.i("TEST2", "detect_fly_point [1], (" + head_point.ab_x + "," + head_point.ab_y + "),(" + center_point.ab_x + "," + center_point.ab_y + "),(" + tail_point.ab_x + "," + tail_point.ab_y + ")");

            // Example at limit 50: dist_01 60, dist_12 70 and dist_02 20 meet the first pattern,
            // since both segments exceed 50 and the ends are under 25 apart.
            return 1;
        }

        if ((tail_point.type == FlyPointFilter.penMoveType) && (dist_02 > maxLimitDist) && (strokes.size() >= 3)) {//尾点为移动点，头尾点跳变
            Log.i("TEST3", "5555555555");

            Log.i("TEST2", "detect_fly_point [2]111111, (" + head_point.ab_x + "," + head_point.ab_y + "),(" + center_point.ab_x + "," + center_point.ab_y + "),(" + tail_point.ab_x + "," + tail_point.ab_y + ")");
        }

        // This is checked after the center rule, so a pen-down head and a pen-move tail more than
        // maxLimitDist apart flag the tail only when the center did not match first.
        if ((head_point.type == FlyPointFilter.penDownType) && (tail_point.type == FlyPointFilter.penMoveType) && (dist_02 > maxLimitDist))   {//落笔点跳到移动点
            Log.i("TEST3", "6666666666");

            Log.i("TEST2", " new ==========detect_fly_point [2]111111, (" + head_point.ab_x + "," + head_point.ab_y + "),(" + center_point.ab_x + "," + center_point.ab_y + "),(" + tail_point.ab_x + "," + tail_point.ab_y + ")");
            return 2;//返回尾点
        }

        if ((tail_point.type == FlyPointFilter.penUpType) && (dist_01 < 4) && (dist_12 > 4) && (dist_02 > 10)) {//抬笔点为最后点
            Log.i("TEST3", "77777777777");

            Log.i("TEST2", "detect_fly_point [2]111111, (" + head_point.ab_x + "," + head_point.ab_y + "),(" + center_point.ab_x + "," + center_point.ab_y + "),(" + tail_point.ab_x + "," + tail_point.ab_y + ")");

            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist_01 + "),(" + dist_12 + "),(" + dist_02 + ")" + tail_point.Counter);
        }

        // A pen-move head far from a close center and tail, after a sharp turn, is flagged the
        // same way as a pen-down head.
        if ((head_point.type == FlyPointFilter.penMoveType)                                                     //头点为移动点
                && isAngleDifferent(angle_01, angle_12, Math.PI / 180 * 40)                                 //夹角大于40度
                && ((dist_01 > maxLimitDist)
                && (dist_12 < near_dist)
                && (dist_02 > maxLimitDist))) {
            Log.i("TEST3", "88888888888");

            String log_msg = "find three points all over is pen_move";
            log_msg +="------(dist_01 = " + dist_01 + ") > 50, (dist_12 = " + dist_12 + ") >25, (dist_02 = " + dist_02 + ") > 50";
            Log.i("TEST2", log_msg);
            return 0;
        }

        // −1 means all three dots are kept.
        return -1;
    }

    /**
     * The difference is wrapped around 2π, so 0.1 and 6.2 count as about 0.18 radians apart.
     */
    private static boolean isAngleDifferent(double angle1,double angle2,double threshold){

        double diff = Math.abs(angle1 - angle2);
        // Example with the 40-degree threshold (about 0.698 rad): 0.1 and 0.9 differ by 0.8, so
        // they count as different.
        return Math.min(diff, 2 * Math.PI - diff) > threshold;
    }

    public FlyPointFilter() {

    }

    /**
     * Clears buffered dots and strokes only; the counters, avgDistance and maxLimitDist keep their
     * values.
     */
    public void reset() {

        pendingPoints.clear();
        strokes.clear();
    }

    private List<Dot> emitPoints(List<Dot> dot) {

        // Callers receive new Dot objects rather than the buffered ones.
        List<Dot> new_dot = new ArrayList<>();

        for (Dot item : dot) {

            new_dot.add(FlyPointFilter.copyDot(item));
        }

        outPoints += new_dot.size();

        ++batchCount;

        // Logs the in and out totals once every hundredth batch.
        if (batchCount % 100 == 0) {

            Log.i(logTag,"detect_fly_point, in_points:"+inPoints+", out_points:"+outPoints);
        }
        return new_dot;
    }

    private Dot updateAbsolute(Dot dot) {

        ++inPoints;
        // Recomputed because DotCorrector may have moved x, fx, y or fy, and a dot made with the
        // empty constructor still has zeros here.
        dot.ab_x = Dot.toAbsolute(dot.x, dot.fx);
        dot.ab_y = Dot.toAbsolute(dot.y, dot.fy);

        return dot;
    }

    public List<Dot> correctPoint(Dot dot) {

        dot = updateAbsolute(dot);

        Log.i(logTag,"correct_point,max_limit_dist:"+maxLimitDist+", ab_x:"+dot.ab_x+", ab_y:"+dot.ab_y);

        List<Dot> result = new ArrayList<>();//纠正毛刺后的点
        // This is the same list as strokes, not a copy, so every change below edits the filter's
        // state.
        List<List<Dot>> cache_strokes  = strokes;

        if ( dot.type == FlyPointFilter.penDownType ) {

            // A pen-down arrives while dots from the earlier stroke are still waiting.
            if ( pendingPoints.size() > 0 ) {//且缓冲区不为0，表示后面出现新点后才出现下笔点，属于异常情况

                List<Dot>  first_points  = pendingPoints;
                Dot last_point = first_points.get(first_points.size()-1);//最后一点

                if (last_point.type != FlyPointFilter.penUpType){

                    Log.i("TEST","add pen_up-------------");

                    // The copy is typed PEN_UP and appended to both the window and the last
                    // stroke, and everything pending is flushed. The new dot then starts a stroke
                    // and the window alone, and the method returns without updating thresholds or
                    // trimming strokes.
                    Dot copy_last_point = FlyPointFilter.copyDot((last_point));

                    copy_last_point.type = penUpType;

                    Log.i("TEST","增加一个PenUP，并且flush111"+"---Counter = " + copy_last_point.Counter + "----force = "+copy_last_point.force);

                    pendingPoints.add(copy_last_point);

                    cache_strokes.get(cache_strokes.size()-1).add(copy_last_point);

                    List<Dot> pre_dots = emitPoints(pendingPoints);

                    pendingPoints.clear();

                    List<Dot> cur_stroke = new ArrayList<>();
                    cur_stroke.add(dot);

                    cache_strokes.add(cur_stroke);

                    Log.i("TEST","增加一个PenUP，并且flush222"+"------Counter = " + dot.Counter  + "---force = "+dot.force);

                    pendingPoints.add(dot);

                    return pre_dots;
                }
            }


            // Example: gaps averaging 3 give max(5, 3) = 5 and a limit of 50, while gaps averaging
            // 8 give 80. The oldest stroke is dropped only after averaging, so the average covers
            // three strokes.
            if ( cache_strokes.size() >= 3 ) {

                Log.i("TEST","密集点阵-------------");

                avgDistance = Math.max(5.0, averageStrokeDistance(cache_strokes));
                maxLimitDist = avgDistance * 10;
                cache_strokes.remove(0);//去除第一笔数据
            }

            List<Dot> cur_stroke = new ArrayList<>();
            cur_stroke.add(dot);
            cache_strokes.add(cur_stroke);
        } else {

            // A dot with no earlier pen-down, such as a move right after reset, starts a stroke of
            // its own.
            if (!cache_strokes.isEmpty()){

                Log.i("TEST","cache_strokes.!!!isEmpty()-------------");

                cache_strokes.get(cache_strokes.size() - 1).add(dot);
            } else {

                Log.i("TEST","cache_strokes.isEmpty()-------------");

                List<Dot> cur_stroke = new ArrayList<>();
                cur_stroke.add(dot);

                cache_strokes.add(cur_stroke);
            }
        }

        Log.i("TEST","normal add point"+"---Counter = "+dot.Counter+"----force = "+dot.force);

        pendingPoints.add(dot);

        //判断头点，中点，尾点----------------------------------------------------
        if ( pendingPoints.size() == 1 ) {

            Dot   cur_head_point = pendingPoints.get(0);
            // A pen-up that arrives alone means its stroke was already flushed. It is removed from
            // the window and from its stroke, and an empty list is returned.
            if ( cur_head_point.type == penUpType ) {

                String log_msg = "detect_fly_point [rm 1], (head_point.Conuter = " +cur_head_point.Counter +"----" +cur_head_point.ab_x +","+cur_head_point.ab_y+")";
                Log.i("TEST",log_msg);

                pendingPoints.clear();

                if (!cache_strokes.isEmpty())
                {
                    List<Dot>  cur_stroke = cache_strokes.get(cache_strokes.size()-1);
                    cur_stroke.remove(cur_stroke.size()-1);
                }

                return emitPoints(result);
            }
        }

        if ( pendingPoints.size() == 2 ) {


            Dot   cur_head_point = pendingPoints.get(0);
            Dot   cur_tail_point = pendingPoints.get(1);

            // A pen-down followed directly by a pen-up more than maxLimitDist away is discarded as
            // a whole, including its strokes entry.
            if ( (cur_head_point.type == penDownType) &&

                    (cur_tail_point.type == penUpType) &&

                    (distance(cur_head_point, cur_tail_point) > maxLimitDist)) {

                pendingPoints.clear();

                cache_strokes.remove(cache_strokes.size()-1);

                String log_msg = "detect_fly_point [rm 2], (head_point.Conuter = "+cur_head_point.Counter +"----" +cur_head_point.ab_x +","+cur_head_point.ab_y+"),(";
                log_msg+=cur_tail_point.ab_x+","+cur_tail_point.ab_y+")";
                Log.i("TEST",log_msg);

                return emitPoints(result);
            }
        }

        if ( pendingPoints.size() == 3 ) {//需要前两点和后一点判别，且需使用后点进入缓冲区，才能进行处理


            // The oldest dot is not released until a third dot arrives to judge the middle one
            // against.
            Dot cur_head_point = pendingPoints.get(0);
            Dot cur_center_point = pendingPoints.get(1);
            Dot cur_tail_point = pendingPoints.get(2);

            //检测异常点，包括前后之间距离较大，以及前后跳到中间点
            int  err_index = detectFlyPoint(cur_head_point, cur_center_point, cur_tail_point);
            if ( err_index != -1 ) {

                // A complete down-move-up stroke with any flagged dot is dropped entirely.
                if (cur_head_point.type == penDownType &&cur_center_point.type == penMoveType && cur_tail_point.type == penUpType) {
                    //删除异常的三个点，返回
                    pendingPoints.clear();

                    cache_strokes.remove(cache_strokes.size()-1);

                    String log_msg = "detect_fly_point [rm 3], (head_point.Conuter = "+cur_head_point.Counter +"----" +cur_head_point.ab_x +","+cur_head_point.ab_y+"),(";
                    log_msg+=cur_center_point.ab_x+","+cur_center_point.ab_y+"),(";
                    log_msg+=cur_tail_point.ab_x+","+cur_tail_point.ab_y+")";
                    Log.i("TEST",log_msg);

                    return emitPoints(result);
                }


                // Keeps the stroke's ends typed: removing a flagged pen-down makes the next dot
                // the pen-down, and a flagged pen-up at index 2 passes its role, with force 0, to
                // the center dot.
                if ( pendingPoints.get(err_index).type == penDownType && err_index < 3) {
                    Log.i("TEST", "如果删除的是Down点，则置下一个点作为Down点---"+pendingPoints.get(err_index + 1));
                    pendingPoints.get(err_index+1).type = penDownType;
                } else if ( (pendingPoints.get(err_index).type == penUpType) && err_index > 1 ) {

                    Log.i("TEST", "如果删除的是Up点，则置上一个点作为Up点---"+pendingPoints.get(err_index - 1));
                    pendingPoints.get(err_index - 1).type = penUpType;
                    pendingPoints.get(err_index - 1).force = 0;
                }

                List<Dot>  cor_stroke = cache_strokes.get(cache_strokes.size()-1);
                // The three pending dots are the last three of the current stroke, so size − (3 −
                // err_index) reaches the same dot; with a stroke of 5 and err_index 1, index 3
                // (the center) goes.
                cor_stroke.remove(cor_stroke.size()-(3-err_index));

                pendingPoints.remove(err_index);
            }

            // With nothing flagged and no pen-up, only the oldest dot is released and two stay as
            // context, so output runs two dots behind input.
            if (err_index == -1 && dot.type != penUpType) {
                //正常三个点，返回前一个点
                if (pendingPoints.size()>0)
                    result.add(pendingPoints.get(0));

                Log.i("TEST", "无异常点且非强制刷新，则缓存最前点作为输出---"+result+"---result.size = "+result.size());

                pendingPoints.remove(0);

                return emitPoints(result);
            }
        }

        // A pen-up flushes whatever remains, including what is left after a removal above.
        if ( dot.type == FlyPointFilter.penUpType ) {//抬笔点强制刷新
            List<Dot> result2 = emitPoints(pendingPoints);
            Log.i("TEST", "强制刷新缓存---"+result2+"---result.size = "+result2.size());
            pendingPoints.clear();
            return result2;
        }

        // Any other case releases nothing this call.
        return emitPoints(result);
    }

}
