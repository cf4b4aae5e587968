/*
 * Draws a three-by-three guide grid over the view: two horizontal and two vertical 1dp lines at
 * each third.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtils;

public class GridLineView extends View {
    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(DensityUtils.dp2px(context,1f));
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xff8f93aa);
    }

    private Paint gridPaint = new Paint();


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int lineSize = 3;
        // Width and height are divided as ints before becoming floats, so a width of 100 gives 33
        // and lines at 33 and 66, leaving the remainder in the last cell.
        float w = width / lineSize;
        float h = height / lineSize;
        for (int i = 1; i < lineSize; i++) {
            // 绘制横向的线
            canvas.drawLine(0, h * i, width, h * i, gridPaint);
            // 绘制竖线
            canvas.drawLine(w * i, 0, w * i, height, gridPaint);
        }
    }
}
