// Stand-in for SmartCropper's CropImageView: shows a bitmap with four movable crop corners.
package me.pqpo.smartcropperlib.view;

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
import android.view.MotionEvent;
import android.widget.ImageView;
import me.pqpo.smartcropperlib.SmartCropper;

/** Corners are kept in pixels of the shown bitmap: top-left, top-right, bottom-right, bottom-left. */
public class CropImageView extends ImageView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadius;
    private Point[] cropPoints;
    private boolean showGuideLine = true;
    /** Index of the corner being dragged, or -1. */
    private int dragged = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Line colour, widths, corner size and guide-line colour are fixed here, and no view
        // attributes are read from the layout. SmartCropper's CropImageView instead takes these
        // from its civ attributes, such as civLineColor, civLineWidth and civShowGuideLine.
        float density = context.getResources().getDisplayMetrics().density;
        cornerRadius = 10 * density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(density);
        guidePaint.setColor(Color.argb(0xB0, 0xFF, 0xFF, 0xFF));
        cornerPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    /** Shows the bitmap with the corners found by SmartCropper.scan. */
    public void setImageToCrop(Bitmap bitmap) {
        setImageBitmap(bitmap);
        cropPoints = bitmap == null ? null : SmartCropper.scan(bitmap);
        invalidate();
    }

    public void setShowGuideLine(boolean showGuideLine) {
        this.showGuideLine = showGuideLine;
        invalidate();
    }

    /** Puts the corners on the corners of the whole image. */
    public void setFullImgCrop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        cropPoints = new Point[] {new Point(0, 0), new Point(w - 1, 0), new Point(w - 1, h - 1), new Point(0, h - 1)};
        invalidate();
    }

    /** The shown bitmap cut at the current corners and made rectangular; null without both. */
    public Bitmap crop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || cropPoints == null) return null;
        return SmartCropper.crop(bitmap, cropPoints);
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Maps bitmap pixels to view coordinates; null when no bitmap is shown. */
    private Matrix bitmapToView() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return null;
        Drawable drawable = getDrawable();
        Matrix m = new Matrix();
        m.setScale((float) drawable.getIntrinsicWidth() / bitmap.getWidth(),
                (float) drawable.getIntrinsicHeight() / bitmap.getHeight());
        m.postConcat(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix m = bitmapToView();
        if (m == null || cropPoints == null) return;
        float[] p = corners(m);
        if (showGuideLine) {
            // Lines through the thirds of each pair of opposite edges.
            for (int k = 1; k <= 2; k++) {
                float t = k / 3f;
                canvas.drawLine(lerp(p[0], p[2], t), lerp(p[1], p[3], t), lerp(p[6], p[4], t), lerp(p[7], p[5], t), guidePaint);
                canvas.drawLine(lerp(p[0], p[6], t), lerp(p[1], p[7], t), lerp(p[2], p[4], t), lerp(p[3], p[5], t), guidePaint);
            }
        }
        Path edges = new Path();
        edges.moveTo(p[0], p[1]);
        for (int k = 1; k < 4; k++) edges.lineTo(p[2 * k], p[2 * k + 1]);
        edges.close();
        canvas.drawPath(edges, linePaint);
        for (int k = 0; k < 4; k++) canvas.drawCircle(p[2 * k], p[2 * k + 1], cornerRadius, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix m = bitmapToView();
        if (m == null || cropPoints == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestCorner(corners(m), event.getX(), event.getY());
                if (dragged < 0) return super.onTouchEvent(event);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) return super.onTouchEvent(event);
                Matrix inverse = new Matrix();
                if (!m.invert(inverse)) return true;
                float[] pt = {event.getX(), event.getY()};
                inverse.mapPoints(pt);
                Bitmap bitmap = getBitmap();
                cropPoints[dragged] = new Point(
                        Math.round(Math.max(0, Math.min(pt[0], bitmap.getWidth() - 1))),
                        Math.round(Math.max(0, Math.min(pt[1], bitmap.getHeight() - 1))));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged < 0) return super.onTouchEvent(event);
                dragged = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float[] corners(Matrix m) {
        float[] p = new float[8];
        for (int k = 0; k < 4; k++) {
            p[2 * k] = cropPoints[k].x;
            p[2 * k + 1] = cropPoints[k].y;
        }
        m.mapPoints(p);
        return p;
    }

    /** The corner within twice the drawn radius of (x, y), nearest first; -1 if none. */
    private int nearestCorner(float[] p, float x, float y) {
        int nearest = -1;
        double best = 2 * cornerRadius;
        for (int k = 0; k < 4; k++) {
            double d = Math.hypot(p[2 * k] - x, p[2 * k + 1] - y);
            if (d <= best) {
                best = d;
                nearest = k;
            }
        }
        return nearest;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
