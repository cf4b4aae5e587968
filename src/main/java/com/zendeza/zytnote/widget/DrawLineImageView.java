/*
 * Shows an image with a four-sided outline and round corner markers drawn on top, from points
 * given in the view's own pixel coordinates. init sets up one line paint and two circle paints.
 * setPoint stores the array and asks for a redraw. onDraw first draws the image through the
 * superclass and then the overlay, but only when exactly four points are set.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;
import app.util.DensityUtils;

import com.zendeza.zytnote.R;

public class DrawLineImageView extends AppCompatImageView {
    private Paint linePaint;
    private Paint circleStrokePaint;
    private Paint circleFillPaint;
    private Point[] points;
    private Context context;

    public DrawLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Sizes are converted from dp to pixels here. Calling init again replaces the paints but does
     * not trigger a redraw.
     */
    public void init() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 4));
        linePaint.setColor(ContextCompat.getColor(context, R.color.green_ffb0));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        circleStrokePaint = new Paint();
        circleStrokePaint.setStrokeWidth(DensityUtils.dpToPx(context, 3));
        circleStrokePaint.setColor(ContextCompat.getColor(context, R.color.green_ffb0));
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setAntiAlias(true);

        circleFillPaint = new Paint();
        circleFillPaint.setStrokeWidth(DensityUtils.dpToPx(context, 3));
        circleFillPaint.setColor(ContextCompat.getColor(context, R.color.white));
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null array, or one of any length other than four, leaves only the image.
        if (points != null && points.length == 4) {
            Point topLeft = points[0];
            Point topRight = points[1];
            Point leftBottom = points[2];
            Point rightBottom = points[3];
            // The edges join the points in array order, 0 to 1 to 2 to 3 and back to 0, so the
            // shape depends on the order the caller uses.
            canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, linePaint);
            canvas.drawLine(topRight.x, topRight.y, leftBottom.x, leftBottom.y, linePaint);
            canvas.drawLine(leftBottom.x, leftBottom.y, rightBottom.x, rightBottom.y, linePaint);
            canvas.drawLine(rightBottom.x, rightBottom.y, topLeft.x, topLeft.y, linePaint);

            //绘制圆
            canvas.drawCircle(topLeft.x, topLeft.y, DensityUtils.dpToPx(context, 5), circleStrokePaint);
            // The white 4 dp fill is drawn after the 5 dp stroked circle so it covers the inner
            // part of the stroke, leaving a green ring around a white dot. Reversing the two calls
            // would hide the white centre.
            canvas.drawCircle(topLeft.x, topLeft.y, DensityUtils.dpToPx(context, 4), circleFillPaint);

            canvas.drawCircle(topRight.x, topRight.y, DensityUtils.dpToPx(context, 5), circleStrokePaint);
            canvas.drawCircle(topRight.x, topRight.y, DensityUtils.dpToPx(context, 4), circleFillPaint);

            canvas.drawCircle(leftBottom.x, leftBottom.y, DensityUtils.dpToPx(context, 5), circleStrokePaint);
            canvas.drawCircle(leftBottom.x, leftBottom.y, DensityUtils.dpToPx(context, 4), circleFillPaint);

            canvas.drawCircle(rightBottom.x, rightBottom.y, DensityUtils.dpToPx(context, 5), circleStrokePaint);
            canvas.drawCircle(rightBottom.x, rightBottom.y, DensityUtils.dpToPx(context, 4), circleFillPaint);

        }
    }

    /**
     * The array is kept by reference, not copied. invalidate, unlike postInvalidate, must be
     * called on the UI thread.
     */
    public void setPoint(Point[] points) {
        this.points = points;
        this.invalidate();
    }
}
