/*
 * Draws soft shadows on a Canvas as gradients from a dark to a fully transparent tint of one
 * shadow color, either radially across an arc or vertically across a rectangle. Each draw saves
 * the canvas, applies the given matrix, paints with a gradient paint and restores. Both draw
 * methods modify the RectF they are given.
 */
package app.shadow;

import androidx.core.graphics.ColorUtils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowRenderer {

    private int darkColor;
    private int midColor;
    private int lightColor;

    /**
     * Static scratch arrays shared by all instances and refilled on each draw; fourStops entries 1
     * and 2 are rewritten for each arc.
     */
    private static final int[] threeColors = new int[3];
    private static final float[] threeStops = {0.0F, 0.5F, 1.0F};
    private static final int[] fourColors = new int[4];
    private static final float[] fourStops = {0.0F, 0.0F, 0.5F, 1.0F};

    private final Path path = new Path();
    private Paint pathPaint = new Paint();
    private final Paint paint = new Paint();
    private final Paint cornerShadowPaint;
    private final Paint rectPaint;

    public ShadowRenderer() {
        this(DEFAULT_SHADOW_COLOR);
    }

    private static final int DEFAULT_SHADOW_COLOR = 0xFF000000;

    public ShadowRenderer(int shadowColor) {
        setShadowColor(shadowColor);
        pathPaint.setColor(Color.TRANSPARENT);

        cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
        cornerShadowPaint.setStyle(Paint.Style.FILL);
        rectPaint = new Paint(cornerShadowPaint);
    }

    public void drawArcShadow(
            Canvas canvas,
            Matrix matrix,
            RectF bounds,
            int shadowRadius,
            float startAngle,
            float sweepAngle) {
        // A negative sweep draws the shadow behind: the gradient runs light to dark outward, and
        // the bounds are neither grown nor clipped.
        boolean isBehind = sweepAngle < 0;
        Path shadowPath = path;
        if (isBehind) {
            fourColors[0] = 0;
            fourColors[1] = lightColor;
            fourColors[2] = midColor;
            fourColors[3] = darkColor;
        } else {
            // For a shadow in front, the wedge from the centre along the arc is built first, then
            // the bounds grow by shadowRadius on every side.
            shadowPath.rewind();
            shadowPath.moveTo(bounds.centerX(), bounds.centerY());
            shadowPath.arcTo(bounds, startAngle, sweepAngle);
            shadowPath.close();
            bounds.inset(-shadowRadius, -shadowRadius);

            fourColors[0] = 0;
            fourColors[1] = darkColor;
            fourColors[2] = midColor;
            fourColors[3] = lightColor;
        }

        float radius = bounds.width() / 2f;
        // A zero or negative radius leaves nothing to draw, so the method returns before touching
        // the canvas.
        if (radius <= 0) {
            return;
        }

        // Example: grown bounds 40 wide give radius 20, and with shadowRadius 5 the stops become
        // 0, 0.75, 0.875 and 1, so the color is dark at three quarters of the radius, mid at 0.875
        // and transparent at the edge.
        float edgeStop = 1 - shadowRadius / radius;
        fourStops[1] = edgeStop;
        fourStops[2] = edgeStop + (1 - edgeStop) / 2f;
        cornerShadowPaint.setShader(new RadialGradient(
                bounds.centerX(),
                bounds.centerY(),
                radius,
                fourColors,
                fourStops,
                Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(matrix);
        if (!isBehind) {
            // Clipping out the wedge keeps the shadow off the shape itself, leaving only the ring
            // outside it.
            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
            canvas.drawPath(shadowPath, pathPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerShadowPaint);
        canvas.restore();
    }

    public void drawRectShadow(
            Canvas canvas,
            Matrix matrix,
            RectF bounds,
            int elevation) {
        // The net effect moves the top up by elevation and leaves the bottom unchanged: top 10,
        // bottom 20 and elevation 4 become top 6, bottom 20.
        bounds.bottom += elevation;
        bounds.offset(0, -elevation);

        threeColors[0] = lightColor;
        threeColors[1] = midColor;
        threeColors[2] = darkColor;

        rectPaint.setShader(
                new LinearGradient(
                        bounds.left,
                        bounds.top,
                        bounds.left,
                        bounds.bottom,
                        threeColors,
                        threeStops,
                        Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, rectPaint);
        canvas.restore();
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Alphas 68, 20 and 0 out of 255 give the dark, mid and light tints, and the shared paint
     * takes the dark one.
     */
    public void setShadowColor(int i) {
        darkColor = ColorUtils.setAlphaComponent(i, 68);
        midColor = ColorUtils.setAlphaComponent(i, 20);
        lightColor = ColorUtils.setAlphaComponent(i, 0);
        paint.setColor(darkColor);
    }

}
