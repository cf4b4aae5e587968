/*
 * Computes a point on a circle from its centre, its radius and an angle in degrees, measured from
 * the positive x axis toward positive y.
 */
package app.util;

/*
几何工具类
 */

public class GeometryUtils {

    /**
     * 根据圆心、半径和角度计算圆上点的坐标
     */
    public static float[] pointOnCircle(float centerX, float centerY, float radius, float angle){

        float[] result = new float[2];
        double angleRadians = Math.toRadians(angle);
        // Each quadrant works from its reference angle and sets the signs by hand. For example,
        // centre (0,0), radius 10 and angle 120 use 60 degrees, giving x = -5 and y ≈ 8.66.
        if(angle < 90){

            result[0] = (float) (centerX + radius * Math.cos(angleRadians));
            result[1] = (float) (centerY + radius * Math.sin(angleRadians));

        } else if(angle == 90){

            // Multiples of 90 are set directly, so no cosine rounding leaves a tiny nonzero
            // offset.
            result[0] = centerX;
            result[1] = centerY + radius;

        } else if(angle > 90 && angle<180){
            angleRadians = Math.PI * (180 - angle)/180d;
            result[0] = (float) (centerX - radius * Math.cos(angleRadians));
            result[1] = (float) (centerY + radius * Math.sin(angleRadians));

        } else if (angle == 180) {

            result[0] = centerX - radius;
            result[1] = centerY;

        } else if(angle > 180 && angle < 270){
            angleRadians = Math.PI * (angle - 180)/180d;
            result[0] = (float) (centerX - radius * Math.cos(angleRadians));
            result[1] = (float) (centerY - radius * Math.sin(angleRadians));

        } else if (angle == 270) {

            result[0] = centerX;
            result[1] = centerY - radius;

        } else {
            // Reached for angles of 270 and above (270 itself is handled just before), including
            // 360 and beyond, where 360 - angle becomes zero or negative. For example, 360 gives
            // (centreX + radius, centreY).
            angleRadians = Math.PI * (360 - angle)/180d;
            result[0] = (float) (centerX + radius * Math.cos(angleRadians));
            result[1] = (float) (centerY - radius * Math.sin(angleRadians));

        }

        return result;
    }
}
