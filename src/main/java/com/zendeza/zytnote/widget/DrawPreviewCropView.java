/*
 * Shows a bitmap made fully transparent and draws a four-corner crop outline with round handles
 * over it, then cuts that quadrilateral out of the bitmap on request. Corner points are held in
 * the drawable's own coordinates. On the first draw, the scale is read from the image matrix and
 * the position of the scaled image is worked out, and every point is mapped through that scale and
 * offset before drawing.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import me.pqpo.smartcropperlib.SmartCropper;

public class DrawPreviewCropView extends AppCompatImageView {

    /**
     * Corners in drawable coordinates, in drawing order; used only when there are exactly four
     * non-null entries.
     */
    private Point[] points;
    private Paint handleFillPaint;
    private Paint handleStrokePaint;
    private Paint borderPaint;
    private int offsetX;
    private int offsetY;
    private int scaledWidth;
    private int scaledHeight;
    private float density;
    private Path cropPath = new Path();
    private float[] matrixValues = new float[9];
    /**
     * -1 marks that the matrix scale has not been read yet; onDraw reads it while both are still
     * -1.
     */
    private float scaleX = -1f;
    private float scaleY = -1f;
    private int handleColor = Color.WHITE;
    private int handleAlpha = 175;

    public DrawPreviewCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float dpToPx(float dp) {
        return dp * density;
    }

    /**
     * Scales then shifts a drawable x into view space: with scaleX 0.5 and offsetX 50, x 200 maps
     * to 150.
     */
    private float mapX(float x){
        return x* scaleX + offsetX;
    }

    /**
     * Centres the scaled image in the view: a 1000x800 drawable at scale 0.5 in a 600x500 view
     * gives 500x400 and offsets of 50 and 50. With no drawable, the scales stay -1, so the next
     * draw tries again.
     */
    private void getDrawablePosition() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix imageMatrix = getImageMatrix();
        imageMatrix.getValues(matrixValues);
        scaleX = matrixValues[Matrix.MSCALE_X];
        scaleY = matrixValues[Matrix.MSCALE_Y];
        int originalWidth = drawable.getIntrinsicWidth();
        int originalHeight = drawable.getIntrinsicHeight();
        scaledWidth = Math.round(originalWidth * scaleX);
        scaledHeight = Math.round(originalHeight * scaleY);
        offsetX = (getWidth() - scaledWidth) / 2;
        offsetY = (getHeight() - scaledHeight) / 2;
    }

    private float mapPointX(Point point) {
        return mapX((float) point.x);
    }

    private float mapY(float y) {
        return y * scaleY + offsetY;
    }

    private float mapPointY(Point point) {
        return mapY((float) point.y);
    }

    /**
     * Reuses the same Path object on each call; returns null when the points are not valid.
     */
    private Path createCropPath() {
        if (!isValidPoints(points)) {
            return null;
        }
        cropPath.reset();
        Point p1 = points[0], p2 = points[1], p3 = points[2], p4 = points[3];
        cropPath.moveTo(mapPointX(p1), mapPointY(p1));
        cropPath.lineTo(mapPointX(p2), mapPointY(p2));
        cropPath.lineTo(mapPointX(p3), mapPointY(p3));
        cropPath.lineTo(mapPointX(p4), mapPointY(p4));
        cropPath.close();

        return cropPath;
    }

    public boolean isValidPoints(Point[] points) {
        return points != null && points.length == 4
                && points[0] != null
                && points[1] != null
                && points[2] != null
                && points[3] != null;
    }

    public Bitmap getCroppedBitmap() {
        return cropBitmap(points);
    }

    /**
     * crop bitmap with vertice points
     *
     * @param points 顶点坐标集合
     * @return 裁剪后的bitmap
     */
    public Bitmap cropBitmap(Point[] points) {
        // Null comes back for incomplete corners, or when the drawable is not a BitmapDrawable.
        if (!isValidPoints(points)) {
            return null;
        }
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            return SmartCropper.crop(bitmap, points);
        }
        return null;
    }

    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }
        return null;
    }

    public void init() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xff52c2f8);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setStyle(Paint.Style.STROKE);

        handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleStrokePaint.setColor(0xff52c2f8);
        handleStrokePaint.setStrokeWidth(2f);
        handleStrokePaint.setStyle(Paint.Style.STROKE);

        handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleFillPaint.setColor(handleColor);
        handleFillPaint.setStyle(Paint.Style.FILL);
        handleFillPaint.setAlpha(handleAlpha);

        density = getResources().getDisplayMetrics().density;
    }

    protected void drawCropPath(Canvas canvas) {
        Path cropPath = createCropPath();
        if (cropPath != null) {
            canvas.drawPath(cropPath, borderPaint);
        }
    }

    protected void drawCornerHandles(Canvas canvas) {
        if (!isValidPoints(points)) {
            return;
        }
        // Each handle is drawn twice at one centre, a translucent 10dp disc and then its outline
        // on top.
        for (Point p : points) {
            canvas.drawCircle(mapPointX(p), mapPointY(p), dpToPx(10), handleFillPaint);
            canvas.drawCircle(mapPointX(p), mapPointY(p), dpToPx(10), handleStrokePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Deferred to the first draw, when the view has its size and image matrix; later draws
        // reuse these values.
        if (scaleX == -1f && scaleY == -1f) {
            getDrawablePosition();
        }

        drawCropPath(canvas);
        drawCornerHandles(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Alpha 0 hides the picture itself, so only the outline and handles show, while the bitmap
        // stays available for cropping.
        getDrawable().setAlpha(0);
    }

    /**
     * Stores the array as given and redraws; the points are checked only when drawing or cropping.
     */
    public void setPoint(Point[] points) {
        this.points = points;
        invalidate();
    }
}
