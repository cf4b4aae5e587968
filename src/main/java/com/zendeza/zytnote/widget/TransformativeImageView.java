package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendeza.lib.pen.constants.PaperSize;
import com.zendeza.lib.pen.model.PenDot;
import com.zendeza.lib.pen.model.PenStroke;

import entity.PenColor;
import gesture.GestureListener;
import gesture.TouchHandler;
import color.ColorResolver;

/**
 * A note's page with its background image under the strokes: the strokes stay where the page puts
 * them (the view spans an A5 page), while the image can be dragged, pinched and turned by 90°
 * steps. getImageRect() tells where the image now lies over the page.
 */
public class TransformativeImageView extends AppCompatImageView implements GestureListener {
    private final Matrix matrix = new Matrix();
    private final TouchHandler touchHandler;
    private final Paint strokePaint = newPaint();
    private final Paint markPaint = newPaint();
    private final Paint eraserPaint = newPaint();
    private Bitmap strokeLayer;
    private int rotateDegree;

    public TransformativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        touchHandler = new TouchHandler(context, this);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private static Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        rotateDegree = 0;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (strokeLayer != null && w > 0 && h > 0) strokeLayer = Bitmap.createScaledBitmap(strokeLayer, w, h, true);
        rotateDegree = 0;
        fitImage();
    }

    /** Centres the whole image in the view. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) return;
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    private float pageScale() {
        return (float) getWidth() / PaperSize.A5.getWidth();
    }

    public void setStrokeColor(PenColor color) {
        strokePaint.setColor(ColorResolver.INSTANCE.resolve(color.getColor(), color.getColorHex()));
    }

    public void setMarkColor(PenColor color) {
        markPaint.setColor(ColorResolver.INSTANCE.resolve(color.getColor(), color.getColorHex()));
        markPaint.setAlpha(0x60);
    }

    public void setStrokeWidth(float lineWidth) {
        strokePaint.setStrokeWidth(Math.max(lineWidth * pageScale(), 1f));
    }

    /** Draws a stroke, a mark (translucent and wide) or an eraser stroke on the stroke layer. */
    public void drawStroke(PenStroke stroke) {
        if (getWidth() == 0 || getHeight() == 0 || stroke.getList().isEmpty()) return;
        if (strokeLayer == null) strokeLayer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        float sx = pageScale();
        float sy = (float) getHeight() / PaperSize.A5.getHeight();
        Path path = new Path();
        for (PenDot dot : stroke.getList()) {
            if (path.isEmpty()) path.moveTo(dot.getX() * sx, dot.getY() * sy);
            else path.lineTo(dot.getX() * sx, dot.getY() * sy);
        }
        Paint paint = strokePaint;
        if (stroke.getAction() == PenStroke.ACTION_MARK) {
            paint = markPaint;
            paint.setStrokeWidth(strokePaint.getStrokeWidth() * 8);
        } else if (stroke.getAction() == PenStroke.ACTION_ERASER) {
            paint = eraserPaint;
            paint.setStrokeWidth(strokePaint.getStrokeWidth() * 8);
        }
        new Canvas(strokeLayer).drawPath(path, paint);
        invalidate();
    }

    public void rotateLeft() {
        rotate(-90);
    }

    public void rotateRight() {
        rotate(90);
    }

    private void rotate(int degrees) {
        RectF rect = getImageRect();
        matrix.postRotate(degrees, rect.centerX(), rect.centerY());
        setImageMatrix(matrix);
        rotateDegree = ((rotateDegree + degrees) % 360 + 360) % 360;
    }

    /** Clockwise turn of the image, 0, 90, 180 or 270. */
    public int getCurrentRotateDegree() {
        return rotateDegree;
    }

    /** The image's bounds in view pixels. */
    public RectF getImageRect() {
        Drawable d = getDrawable();
        RectF rect = d == null ? new RectF() : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.handleEvent(event);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        setImageMatrix(matrix);
    }

    @Override
    public void onDrag(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public void onFling(float x, float y, float velocityX, float velocityY) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokeLayer != null) canvas.drawBitmap(strokeLayer, 0, 0, null);
    }
}
