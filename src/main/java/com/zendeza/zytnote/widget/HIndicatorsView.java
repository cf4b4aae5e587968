/*
 * Draws a horizontal scroll indicator as a full-width pill-shaped track with a shorter pill that
 * slides along it. The thumb is ratio times the view width, and its position follows progress from
 * 0 to 1, which attachToRecyclerView keeps in step with a RecyclerView's horizontal scroll.
 * onSizeChanged sets the track and corner radius that onDraw uses, and each setter stores its
 * value and redraws.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zendeza.zytnote.R;

public class HIndicatorsView extends View   {
    private  final Paint bgPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private  final RectF bgRect  = new RectF();

    private  final Paint indicatorPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private  final RectF indicatorRect  = new RectF();
    private  int bgColor = Color.parseColor("#E8E8E8");

    private  int indicatorColor = Color.parseColor("#404040");

    /**
     * ratio is the thumb's share of the width; progress runs from 0 at the start to 1 at the end
     * of scrolling.
     */
    private  Float ratio = 0.5f,progress = 0f,cornerRadius =0f;
    private  int viewWidth = 0;
    public  HIndicatorsView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initAttributes(attrs);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 计算进度
                float scrollXExtent = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
                float scrollXOffset = recyclerView.computeHorizontalScrollOffset();
                // Progress is the offset over the scrollable distance, range minus extent; when
                // everything fits there is nothing to scroll, and the thumb stays at the start.
                progress = scrollXExtent > 0 ? scrollXOffset / scrollXExtent : 0f;
                setProgress(progress);
            }
        });
    }

    public  void initAttributes(AttributeSet attributeSet) {
        // Colours are read from index 0 and 1 of the HIndicator styleable, keeping the defaults
        // above when unset.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.HIndicator);
        bgColor = typedArray.getColor(0, bgColor);
        indicatorColor = typedArray.getColor(1, indicatorColor);
        typedArray.recycle();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected  void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(bgRect, cornerRadius,cornerRadius,bgPaint);
        // The thumb travels the width it does not cover: with a 200px view, ratio 0.5 and progress
        // 0.5 it spans 50 to 150, and at progress 1 it ends at 200.
        float indicatorLeft = bgRect.left + viewWidth*(1-ratio)*progress;
        float indicatorRight = indicatorLeft + viewWidth*ratio;
        indicatorRect.set(indicatorLeft,bgRect.top,indicatorRight,bgRect.bottom);
        canvas.drawRoundRect(indicatorRect, cornerRadius,cornerRadius,indicatorPaint);
    }

    @Override
    protected  void onSizeChanged(int w,int h,int oldw,int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
        viewWidth = w;
        bgRect.set(0,0,w* 1f,1* h);
        // Half the height as radius rounds both ends into semicircles.
        cornerRadius = h/2f;

    }
    public  void set(Float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public  void setBgColor(int color) {
        this.bgPaint.setColor(color);
        invalidate();
    }
    public  void setIndicatorColor(int color) {
        this.indicatorPaint.setColor(color);
        invalidate();
    }
    public  void setProgress(Float progress) {
        this.progress = progress;
        invalidate();
    }
}
