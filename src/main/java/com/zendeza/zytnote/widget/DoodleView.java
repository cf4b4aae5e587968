/*
 * Keeps finger strokes as Paths in image-pixel coordinates. onTouchEvent maps each point through
 * viewToImage, and onDraw maps the paths back to the screen over the ImageView's own drawing.
 * getSaveBitmap draws them unchanged onto a copy of the source bitmap. DoodleListener hears the
 * start, progress and end of each stroke, while revoke and clear drop strokes. An image set other
 * than through setImageBitmap leaves sourceBitmap null, and the bitmap scaling below is then
 * skipped.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image that can be drawn on with a finger while editable and in DOODLE_MODE. Strokes are kept
 * in the image's own pixels, so getSaveBitmap() gives the image at full size with them on top.
 */
public class DoodleView extends AppCompatImageView {

    public enum MODE { DOODLE_MODE }

    public interface DoodleListener {
        void onDrawStart();

        void onDrawing();

        void onDrawFinished();
    }

    private static final class Stroke {
        final Path path = new Path();
        /**
         * Each stroke owns its Paint, so a later setPaintColor leaves earlier strokes in their own
         * colour.
         */
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Bitmap sourceBitmap;
    /**
     * The stroke under the finger; it is null between gestures, which lets move and up events
     * without a down be ignored.
     */
    private Stroke current;
    private int paintColor = Color.RED;
    private boolean editable;
    /**
     * Null until set, so drawing stays off until both setMode(DOODLE_MODE) and setEditable(true)
     * are called.
     */
    private MODE mode;
    private DoodleListener listener;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        sourceBitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void setOnDoodleListener(DoodleListener listener) {
        this.listener = listener;
    }

    /** Maps view pixels to image pixels. */
    private Matrix viewToImage() {
        Matrix m = new Matrix(getImageMatrix());
        // The image matrix works inside the padding, so the padding is added to reach view
        // coordinates.
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        Drawable d = getDrawable();
        if (sourceBitmap != null && d != null && d.getIntrinsicWidth() > 0) {
            // Converts bitmap pixels to drawable units first. For example, with a drawable 500
            // wide, a bitmap 1000 wide, no padding and an identity image matrix, s = 0.5, and view
            // x 100 maps back to bitmap x 200.
            float s = (float) d.getIntrinsicWidth() / sourceBitmap.getWidth();
            m.preScale(s, s);
        }
        Matrix inverse = new Matrix();
        // If m cannot be inverted, inverse stays the identity and view pixels are used as they
        // are.
        m.invert(inverse);
        return inverse;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside doodle mode, touches get the ImageView's normal handling.
        if (!editable || mode != MODE.DOODLE_MODE) return super.onTouchEvent(event);
        float[] p = {event.getX(), event.getY()};
        Matrix toImage = viewToImage();
        toImage.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(paintColor);
                // A 3 dp line, mapped into image pixels so that it looks 3 dp wide on screen. At
                // density 2 that is 6 view pixels, or 12 image pixels when the image is shown at
                // half size.
                paint.setStrokeWidth(toImage.mapRadius(3 * getResources().getDisplayMetrics().density));
                current = new Stroke(paint);
                current.path.moveTo(p[0], p[1]);
                strokes.add(current);
                if (listener != null) listener.onDrawStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return true;
                current.path.lineTo(p[0], p[1]);
                if (listener != null) listener.onDrawing();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null) return true;
                // Cancel ends the stroke just as up does, and the stroke is kept.
                current.path.lineTo(p[0], p[1]);
                current = null;
                if (listener != null) listener.onDrawFinished();
                break;
            // Other actions, such as extra pointers, only cause a redraw.
            default:
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix toView = new Matrix();
        // Inverting again gives the image-to-view matrix, and the strokes are drawn after super so
        // they sit on top of the image.
        viewToImage().invert(toView);
        canvas.save();
        canvas.concat(toView);
        for (Stroke s : strokes) canvas.drawPath(s.path, s.paint);
        canvas.restore();
    }

    /** The image with the strokes drawn on it, at the image's size (the view's size without one). */
    public Bitmap getSaveBitmap() {
        // The copy leaves sourceBitmap itself unmarked. With no source image, a blank bitmap the
        // size of the view receives the strokes at their stored coordinates.
        Bitmap out = sourceBitmap != null
                ? sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        for (Stroke s : strokes) canvas.drawPath(s.path, s.paint);
        return out;
    }

    /** Removes the last stroke; returns how many strokes there were before. */
    public int revoke() {
        // Returns the count from before removal: 0 means nothing was removed, and 3 means 2
        // strokes remain.
        int count = strokes.size();
        if (count > 0) {
            strokes.remove(count - 1);
            invalidate();
        }
        return count;
    }

    public void clear() {
        strokes.clear();
        // Resetting current stops a later move event from extending a path that is no longer in
        // the list.
        current = null;
        invalidate();
    }
}
