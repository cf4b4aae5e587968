package com.zendeza.zytnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A pen-setting row: its name (android:text) on the left, the selected value on the right, as an
 * icon (pen width) or a colour swatch (pen and mark colour).
 */
public class PenAttributeItem extends LinearLayout {
    private final ImageView valueView;

    public PenAttributeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        TextView nameView = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        nameView.setText(a.getText(0));
        a.recycle();
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueView = new ImageView(context);
        addView(valueView, new LayoutParams(pad * 2, pad * 2));
    }

    public void setAttributeSelectedIcon(int resId) {
        valueView.setImageResource(resId);
    }

    public void setAttributeSelectedColor(int color) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        valueView.setImageDrawable(swatch);
    }
}
