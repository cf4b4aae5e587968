/*
 * Builds a title bar by inflating view_titlebar into this layout and keeping references to its
 * title text, its left and right images and their containers. Attributes set in XML are applied
 * once in the constructor: a background, a right-hand image and title text. Callers then reach the
 * parts through the getters, or change images and the background with the setters.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.zytnote.R;

public class XTitleBar extends RelativeLayout {

    private final View rootView;
    private ImageView leftImage;
    private View leftContainer;
    private ImageView rightImage;
    private View rightContainer;
    private TextView titleText;

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_titlebar, this);


        // Values are read from this array only before recycle is called at the end of the
        // constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XTitleBar);
        titleText = (TextView) view.findViewById(R.id.tv_center);
        leftImage = (ImageView) view.findViewById(R.id.left);
        rightImage = (ImageView) view.findViewById(R.id.right);
        rootView = view.findViewById(R.id.root);
        rightContainer = view.findViewById(R.id.head_right);
        leftContainer = view.findViewById(R.id.head_left);

        // getIndexCount counts only attributes actually given in XML, so any that are left out
        // keep the defaults from the layout.
        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = ta.getIndex(i);
            // The case numbers are positions within the XTitleBar styleable array, so reordering
            // that declaration changes which branch handles each attribute. Any other index is
            // ignored.
            switch(index) {
                case 0: // 背景
                    Drawable rootImge = ta.getDrawable(index);
                    // This finds the same view as rootView.
                    View root = findViewById(R.id.root);
                    root.setBackgroundDrawable(rootImge);
                    break;
                case 3: // 右侧图片
                    Drawable rightImge = ta.getDrawable(index);
                    rightImage.setImageDrawable(rightImge);
                    break;
                case 4: // 标题文字
                    titleText.setText(ta.getString(index));
                    break;
            }
        }
        ta.recycle();
    }

    public ImageView getIvLeft() {
        return leftImage;
    }

    public View getLeftContainer() {
        return leftContainer;
    }

    public View getRightContainer() {
        return rightContainer;
    }

    public TextView getTvCenter() {
        return titleText;
    }

    /**
     * This is protected, so only subclasses and this package can change the left image, and no XML
     * attribute case sets it.
     */
    protected void setLeftImg(int resId){
        leftImage.setImageResource(resId);
    }

    public void setRightImg(int resId){
        rightImage.setImageResource(resId);
    }


    /**
     * color is a colour value passed straight to setBackgroundColor, not a resource id.
     */
    public void setRootBackGround(int color){
        rootView.setBackgroundColor(color);
    }
}
