/*
 * Shifts a dot's fractional grid offsets by an amount chosen from its angle, carrying one unit
 * into x or y when the fraction moves past 0 or 100. Both methods change the Dot they receive and
 * return that same object. They share the static pen_down_angle, which each PEN_DOWN dot sets, so
 * dots must arrive in stroke order and every caller shares the one value. Neither method updates
 * ab_x or ab_y; FlyPointFilter recomputes them.
 */
package com.midera.tqlpencomm;

public class DotCorrector {
    private static int  pen_down_angle=0;

    public static Dot  correct_x(Dot dot){
        if(dot.type== Dot.DotType.PEN_DOWN){
            pen_down_angle = dot.angle;
        }
        int correct_value = 0;

        // Both branches add 0, so the dot changes only when fx already lies below 0 (angles 91 to
        // 270) or above 100 (any other angle).
        if (dot.angle > 90 && dot.angle <= 270) {
            correct_value = -0;
            dot.fx += correct_value;
            if(dot.fx<0){
                dot.x -= 1;
                dot.fx += 100;
            }
        }else{
            correct_value = 0;
            dot.fx += correct_value;
            if(dot.fx>100){
                dot.x += 1;
                dot.fx -= 100;
            }
        }
        return  dot;
    }


    public static Dot  correct_y(Dot dot){
        if(dot.type== Dot.DotType.PEN_DOWN){
            pen_down_angle = dot.angle;
        }
        // Every later dot in the stroke takes the PEN_DOWN angle, so one branch below applies to
        // the whole stroke; a later correct_x call also sees this replaced angle.
        if(pen_down_angle!=dot.angle){
            dot.angle = pen_down_angle;
        }
        int correct_value = 0;
        if(dot.angle>=0&&dot.angle<90) {
            if (dot.angle == 0) {
                dot.angle = 1;
            }
            // Example: angle 30 gives 2 × 13.333333, truncated to 26; with fy 10 the result is
            // −16, so y drops by one and fy becomes 84.
            correct_value = (int) (dot.angle / 15f * 13.333333f);
            dot.fy -= (int) (correct_value);
            if(dot.fy<0){
                dot.y-=1;
                dot.fy+=100;
            }

        }else if(dot.angle>=90&&dot.angle<180) {

            correct_value = (int) ((180 - dot.angle) / 15f * 13.333333f);
            dot.fy -= (int) (correct_value);
            if(dot.fy<0){
                dot.y-=1;
                dot.fy+=100;
            }
        }else if(dot.angle>=180&&dot.angle<270) {
            // Example: angle 240 gives 30 / 15 × 5 = 10, added to fy; a carry happens only above
            // 100, not at exactly 100.
            correct_value = (int) ((270 - dot.angle) / 15f * 5f);
            dot.fy += (correct_value);

            if(dot.fy>100){
                dot.y+=1;
                dot.fy-=100;
            }
        }else{
            correct_value = (int) ((360 - dot.angle) / 15f * 5f);
            dot.fy += (correct_value);
            if(dot.fy>100){
                dot.y+=1;
                dot.fy-=100;
            }
        }

        return  dot;
    }
}
