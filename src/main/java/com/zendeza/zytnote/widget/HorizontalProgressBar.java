/*
 * Custom view that fills a red rectangle from its left edge in proportion to a percentage.
 * onSizeChanged stores the view size, setProgress stores the value and invalidates the view, and
 * onDraw uses both to draw the filled part.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平展示的进度条
 */
public class HorizontalProgressBar extends View {
    private Paint paint;
    private int finalWidth;
    private int finalHeight;
    private int progress;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10.0F);
        paint.setColor(Color.RED);
    }

    protected void onDraw(Canvas canvas) {
        //以View的左上角为原点，最后一个参数是paint画笔
        canvas.drawRect(0, 0, finalWidth * progress / 100, finalHeight, paint);
        super.onDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        finalWidth = w;
        finalHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate schedules onDraw so the new width is drawn.
        invalidate();
    }
}
