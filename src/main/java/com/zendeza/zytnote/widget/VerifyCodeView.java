/*
 * Shows a six-digit verification code entry: the view inflates a layout holding six TextViews and
 * one EditText whose cursor is hidden, so input goes to the EditText but appears only in the
 * TextViews. After each change to the text, a TextWatcher resets the digit colour, stores the text
 * and reports to an optional listener whether the code length has been reached. It then writes the
 * text out one character per TextView. The view never checks whether the code is correct; the
 * listener does that through getEditContent.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.zytnote.R;

public class VerifyCodeView extends RelativeLayout {
    /**
     * The array is sized from this value, but the constructor and setTextColor address exactly six
     * views by index, so this value and those lookups must stay in step.
     */
    private static int codeLength = 6; // 验证码位数
    private EditText editText; // 输入验证码的 EditText
    private TextView[] codeViews; // 显示验证码数字的 TextView
    /**
     * Null until the first text change, so getEditContent returns null before any input.
     */
    private String editContent; // 编辑框里的内容
    /**
     * Stays null until set; while null, edits still update the digits but no callback runs.
     */
    private InputCompleteListener inputCompleteListener; // 输入状态监听

    // 输入状态监听的抽象接口
    public interface InputCompleteListener {
        void onWrongCode(); // 输入完成但不正确时调用

        void onInputIncomplete(); // 输入未完成时调用

        void onVerified(); // 输入完成时调用（由监听方核对验证码）
    }

    // 验证码位数的 get 方法
    static int getCodeLength() {
        return codeLength;
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 把布局视图映射到此类中
        View.inflate(context, R.layout.view_verify_code, this);
        // 把显示验证码数字的 TextView 放到数组中
        codeViews = new TextView[codeLength];
        codeViews[0] = (TextView) findViewById(R.id.tv_0);
        codeViews[1] = (TextView) findViewById(R.id.tv_1);
        codeViews[2] = (TextView) findViewById(R.id.tv_2);
        codeViews[3] = (TextView) findViewById(R.id.tv_3);
        codeViews[4] = (TextView) findViewById(R.id.tv_4);
        codeViews[5] = (TextView) findViewById(R.id.tv_5);
        // 输入验证码的编辑框，输入的字符最终都显示在 TextView 上面，而不是 EditText
        editText = (EditText) findViewById(R.id.edit_text_view);
        // 将光标隐藏掉
        editText.setCursorVisible(false);
        // The watcher is attached only after every codeViews slot is filled, because
        // afterTextChanged writes to all of them.
        setupTextWatcher();
    }

    private void setupTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any colour applied earlier through setTextColor is replaced on the next edit.
                setTextColor(R.color.color_43474D);
                editContent = editText.getText().toString();
                if (null != inputCompleteListener) {
                    // The test uses at least rather than exactly. If seven characters reach the
                    // EditText, onVerified still fires, and only the first six are displayed.
                    if (editContent.length() >= getCodeLength()) {
                        inputCompleteListener.onVerified();
                    } else {
                        inputCompleteListener.onInputIncomplete();
                    }
                }
                // 将输入字符串的每一个字符分别显示在对应的 TextView 上面
                for (int i = 0; i < getCodeLength(); i++) {
                    if (i < editContent.length()) {
                        codeViews[i].setText(String.valueOf(editContent.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }

    public String getEditContent() {
        return editContent;
    }

    /**
     * Text set or cleared through this EditText runs the same watcher, so the display and the
     * callbacks follow.
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 设置监听器用来监听输入状态的变化
     *
     * @param listener 回调
     */
    public void setInputCompleteListener(InputCompleteListener listener) {
        inputCompleteListener = listener;
    }

    /**
     * colorId is a colour resource id, resolved here through getResources().getColor, not a raw
     * colour value.
     */
    public void setTextColor(int colorId){
        codeViews[0].setTextColor(getResources().getColor(colorId));
        codeViews[1].setTextColor(getResources().getColor(colorId));
        codeViews[2].setTextColor(getResources().getColor(colorId));
        codeViews[3].setTextColor(getResources().getColor(colorId));
        codeViews[4].setTextColor(getResources().getColor(colorId));
        codeViews[5].setTextColor(getResources().getColor(colorId));
    }
}
