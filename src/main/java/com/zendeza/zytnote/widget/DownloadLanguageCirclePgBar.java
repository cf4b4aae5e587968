/*
 * Draws a download progress ring as an arc that starts at 12 o'clock and runs clockwise, sized
 * from a fixed radius rather than from the view bounds. onMeasure stores the measured size, and
 * the first onDraw uses it once to build a centred square for the arc. Callers push values through
 * setmProgress and setmTargetProgress, and onDraw keeps asking for frames while progress is below
 * the target.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zendeza.zytnote.R;

public class DownloadLanguageCirclePgBar  extends View {

    private Paint paint;//绘制画笔
    private RectF rect;
    /**
     * Used both as the paint stroke and, in measureSize, as the padding added around the diameter.
     */
    private float strokeWidth = 5;//圆环宽度
    private float radius = getResources().getDimension(R.dimen.dp13);//圆环半径
    private int progress = 0;//当前进度
    private int targetProgress = 100;//目标进度
    /**
     * With maxProgress 100, each unit of progress adds 3.6 degrees of sweep.
     */
    private int maxProgress = 100;//最大进度,对应360度

    private int viewWidth;
    private int viewHeight;
    public DownloadLanguageCirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint(){
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_b9c5df));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     *  初始化区域
     */

    private void initRect() {
        // The rect is built only once, from the size measured before the first draw, so a later
        // size change does not move the ring.
        if(rect == null){
            rect = new RectF();
            int curWidth = (int) (radius * 2);
            int _left = (viewWidth - curWidth) / 2;
            int _top = (viewHeight - curWidth) / 2;
            // Example: radius 13 px in a 40x40 view gives curWidth 26 and left = top = 7, so the
            // rect is 7,7 to 33,33.
            rect.set(_left, _top, _left + curWidth, _top + curWidth);
        }
    }



    /**
     * 获得mProgress
     */
    public int getmProgress() {
        return progress;
    }

    /**
     * 获得mTargetProgress
     */
    public int getmTargetProgress() {
        return targetProgress;
    }

    public int  measureSize(int spec){
        int result = 0;
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        // For wrap content the size is the diameter plus one stroke width, because the stroke
        // extends half its width on each side of the circle. Radius 13 and stroke 5 give 31.
        if(mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED){
            result = (int) (radius *2 + strokeWidth);
        }else {
            result = size;
        }
        return result;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        initRect();
        // The cast to float comes first so that integer division does not truncate, for example 25
        // / 100 * 360 = 90 degrees.
        float sweepValue = (float)progress /maxProgress * 360 ;
        canvas.drawArc(rect, -90, sweepValue, false, paint);
        // While progress is below targetProgress, each draw schedules another one, so redrawing
        // continues until setmProgress reaches the target.
        if(progress < targetProgress){
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.measureSize(widthMeasureSpec);
        viewHeight = this.measureSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth,viewHeight);
    }

    /**
     * 设置progress的值
     */
    public void setmProgress(Double progress) {
        // The value is rounded, not truncated, so 49.6 becomes 50. A null argument throws a
        // NullPointerException on unboxing, and postInvalidate lets this be called from a non-UI
        // thread.
        this.progress = (int) Math.round(progress);
        postInvalidate();
    }

    /**
     * 设置targetProgress的值
     */
    public void setmTargetProgress(int mTargetProgress) {
        this.targetProgress = mTargetProgress;
        invalidate();
    }
}
