/*
 * Listens to its own text and focus. Every text change and every focus change decides again
 * whether the clear icon fills the end compound-drawable slot, and a touch that lifts inside that
 * slot empties the field. With phone input on, afterTextChanged regroups the digits after each
 * edit, and setPhoneInput regroups the text already present.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Edit text with a clear button at its end, shown while it has focus and text. In phone input
 * mode the digits are grouped as "138 1234 5678"; callers strip the spaces.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {
    private final Drawable clearDrawable;
    /**
     * Starts true, so the icon may appear until setDrawableVisible(false) is called.
     */
    private boolean drawableVisible = true;
    private boolean phoneInput;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawablesRelative uses a drawable's existing bounds, so they are set here
        // once from its intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        setOnFocusChangeListener((v, hasFocus) -> updateClearIcon());
        // The first check runs without focus, so a new field shows no icon.
        updateClearIcon();
    }

    /** Whether the clear button may show at all. */
    public void setDrawableVisible(boolean visible) {
        drawableVisible = visible;
        updateClearIcon();
    }

    public boolean isPhoneInput() {
        return phoneInput;
    }

    public void setPhoneInput(boolean phoneInput) {
        this.phoneInput = phoneInput;
        // Turning the mode off leaves any spaces already inserted in the text.
        if (phoneInput && getText() != null) afterTextChanged(getText());
    }

    private void updateClearIcon() {
        boolean show = drawableVisible && hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] d = getCompoundDrawablesRelative();
        // The start, top and bottom drawables are kept; only the end slot is swapped.
        setCompoundDrawablesRelative(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            // The end slot is on the left in RTL. For example, in LTR with width 300 and total end
            // padding 48, the hit band is x from 252 to 300.
            int start = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? 0 : getWidth() - getTotalPaddingEnd();
            int end = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getTotalPaddingEnd() : getWidth();
            if (event.getX() >= start && event.getX() <= end) {
                // Empty text makes onTextChanged hide the icon again.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!phoneInput) return;
        // Existing spaces are stripped before regrouping, so the layout never depends on where the
        // user typed a space.
        String digits = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go before the 4th and 8th characters: "13812345678" becomes "138 1234 5678".
            // Anything past the 11th character runs on with no further breaks.
            if (i == 3 || i == 7) grouped.append(' ');
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            // The listener runs again on the replaced text and then finds nothing to change.
            s.replace(0, s.length(), grouped);
        }
    }
}
