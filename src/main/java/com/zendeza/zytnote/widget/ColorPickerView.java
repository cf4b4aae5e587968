/*
 * Builds a palette bitmap on each size change by computing every pixel's HSV colour from its
 * position. onDraw paints the bitmap, clipped to rounded corners when asked, and then the marker
 * at pickX/pickY. Touches only move that point. getCurRGBColor works the colour out again from the
 * point with the same formula instead of reading the bitmap, so it still answers before the first
 * layout.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour palette: hue runs left to right, and each column goes from white at the top through the
 * full colour in the middle to black at the bottom. A touch picks the colour under the finger,
 * shown in a circle there (with a ring around it when the bounds are drawn).
 */
public class ColorPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private Bitmap palette;
    /**
     * A value of -1 marks "no pick yet"; the first sizing then sets the point to the left edge at
     * half height, which is hue 0 and nearly full value, so red.
     */
    private float pickX = -1;
    private float pickY = -1;
    private boolean drawMagnifyCircle;
    private boolean drawMagnifyBounds;
    /** 1 rounds the palette's corners; 0 keeps them square. */
    private int cornorCircleType;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w <= 0 || h <= 0) return;
        // One int per pixel: a 1080 × 600 view fills 648,000 entries each time its size changes.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) pixels[y * w + x] = colorAt(x, y, w, h);
        }
        palette = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // An earlier pick keeps its pixel coordinates across a resize rather than being rescaled.
        if (pickX < 0) {
            pickX = 0;
            pickY = h / 2f;
        }
    }

    private static int colorAt(float x, float y, int w, int h) {
        // t runs from 0 on the top row to 1 on the bottom row, and the max() avoids dividing by
        // zero when the view is one row high. At t = 0.25, saturation is 0.5 and value is 1; at t
        // = 0.75, saturation is 1 and value is 0.5.
        float t = y / Math.max(h - 1, 1);
        float saturation = t < 0.5f ? t * 2 : 1f;
        float value = t < 0.5f ? 1f : 1f - (t - 0.5f) * 2;
        // Hue is 0 at x = 0 and stays just under 360 in the last column, so red does not repeat at
        // the right edge.
        return Color.HSVToColor(new float[]{360f * x / w, saturation, value});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (palette == null) return;
        canvas.save();
        if (cornorCircleType == 1) {
            Path clip = new Path();
            // Uses an 8 dp corner radius; the save/restore pair keeps this clip off the marker
            // drawn afterwards.
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), 8 * density, 8 * density, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        canvas.drawBitmap(palette, 0, 0, null);
        canvas.restore();
        float radius = 12 * density;
        if (drawMagnifyCircle) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getCurRGBColor());
            // The fill shows the colour currently picked, inside a 12 dp radius.
            canvas.drawCircle(pickX, pickY, radius, paint);
        }
        if (drawMagnifyBounds) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(pickX, pickY, radius, paint);
            paint.setColor(Color.DKGRAY);
            // Two 2 dp rings: white at 12 dp and dark grey at 14 dp.
            canvas.drawCircle(pickX, pickY, radius + 2 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action, down, move and up alike, moves the point, clamped inside the view so it
        // always lands on the palette.
        pickX = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        pickY = Math.max(0, Math.min(event.getY(), getHeight() - 1));
        // Keeps a scrolling parent from taking over the drag once it has started here.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    /** The picked colour, opaque. */
    public int getCurRGBColor() {
        // With a zero-sized view, the max() calls fall back to a 1 × 1 palette so the formula
        // still divides safely.
        return colorAt(Math.max(pickX, 0), Math.max(pickY, 0), Math.max(getWidth(), 1), Math.max(getHeight(), 1));
    }

    /** The picked colour as {red, green, blue}, each 0-255. */
    public int[] getRGBArray() {
        int color = getCurRGBColor();
        // Only the colour channels are returned; alpha is left out.
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    public boolean isDrawMagnifyCircle() {
        return drawMagnifyCircle;
    }

    public void setDrawMagnifyCircle(boolean drawMagnifyCircle) {
        this.drawMagnifyCircle = drawMagnifyCircle;
        invalidate();
    }

    public boolean isDrawMagnifyBounds() {
        return drawMagnifyBounds;
    }

    public void setDrawMagnifyBounds(boolean drawMagnifyBounds) {
        this.drawMagnifyBounds = drawMagnifyBounds;
        invalidate();
    }

    public int getCornorCircleType() {
        return cornorCircleType;
    }

    public void setCornorCircleType(int cornorCircleType) {
        // Any value other than 1 also leaves the corners square.
        this.cornorCircleType = cornorCircleType;
        invalidate();
    }
}
