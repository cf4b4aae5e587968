/*
 * Shows a three-button dialog that reuses the alert layout and adds an email field, configured
 * through InputDialogBuilder. The builder stores title, message, email, button texts and one
 * shared OnInputClickListener. create() constructs the dialog and applyToDialog binds those
 * values. Every button passes its index and the input field to the listener, or dismisses the
 * dialog when no listener is set.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.widget.ClearEditText;

public class InputDialog extends BaseDialog {
    public InputDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // Besides the alert views, applyToDialog also needs btn_middle and email_address in this
        // layout and uses them without null checks.
        return R.layout.dialog_com_alert;
    }

    @Override
    protected float getWidthRatio() {
        return 0.6f;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * which is 0 for left, 1 for right and 2 for middle; input is the dialog's own edit field, so
     * the caller can read its text.
     */
    public interface OnInputClickListener {
        void onClick2(InputDialog dialog, int which, ClearEditText input);
    }

    public static class InputDialogBuilder {
        private Context context;

        /**
         * message fills the body view and title fills the title view.
         */
        private CharSequence message;

        private int leftTextRes = R.string.cancel;
        private int rightTextRes = R.string.offline_exit_dialog_right_button_text;
        private int middleTextRes = R.string.mail_temp_modify;
        private String email;
        private CharSequence title;
        /**
         * A colour resource id applied to the body view despite its name; 0 keeps the layout
         * colour.
         */
        private int titleColor;
        /**
         * One listener serves all three buttons, so whichever set…Button call runs last decides
         * the listener for every button.
         */
        private OnInputClickListener listener;

        private boolean hideLeft = false;

        public InputDialogBuilder(Context context) {
            this.context = context;
        }

        @SuppressLint("ClickableViewAccessibility")
		private void applyToDialog(final InputDialog dialog) {
            TextView btnLeft = (TextView) dialog.findViewById(R.id.btn_left);
            TextView btnRight = (TextView) dialog.findViewById(R.id.btn_right);
            TextView btnMiddle = (TextView) dialog.findViewById(R.id.btn_middle);
            TextView titleView = (TextView) dialog.findViewById(cn.smssdk.gui.R.id.tv_title);
            View splitView = (View) dialog.findViewById(R.id.split_view);
            TextView contentView=(TextView)dialog.findViewById(R.id.tv_content);
            final ClearEditText inputEditText=(ClearEditText)dialog.findViewById(R.id.email_address);
            btnLeft.setText(leftTextRes);
            btnRight.setText(rightTextRes);
            btnMiddle.setText(middleTextRes);
            btnLeft.setVisibility(hideLeft ? View.GONE : View.VISIBLE);

            // Without a listener a click only dismisses. With one, the dialog stays open unless
            // the listener dismisses it; this button passes 0.
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick2(dialog, 0,inputEditText);
                    }
                }
            });
            // The right button passes 1.
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick2(dialog, 1,inputEditText);
                    }
                }
            });
            // The middle button passes 2.
            btnMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick2(dialog, 2,inputEditText);
                    }
                }
            });
            // An empty or null title hides the title view and shows the split view instead.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
                splitView.setVisibility(View.VISIBLE);
            } else {
                splitView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
            }
            titleView.setText(title);
            // The colour goes to the body view and is resolved as a resource id.
            if (titleColor != 0) {
                contentView.setTextColor(context.getResources().getColor(titleColor));
            }
            contentView.setText(message);
            // The field is forced visible and filled with the email. The lines below make it
            // non-focusable, so it shows the value but touching it does not start editing.
            inputEditText.setVisibility(View.VISIBLE);
            inputEditText.setText(email);
            inputEditText.setDrawableVisible(false);
            inputEditText.setPhoneInput(false);
            // 设置不获取焦点
            inputEditText.setFocusable(false);
            // 设置不触摸获取焦点
            inputEditText.setFocusableInTouchMode(false);
        }

        /**
         * Builder values are read here only; later setter calls do not affect an existing dialog.
         */
        public InputDialog create() {
            InputDialog alertDialog = new InputDialog(context);
            applyToDialog(alertDialog);
            return alertDialog;
        }

        /**
         * Only positive resource ids are resolved; other values keep the earlier title.
         */
        public InputDialogBuilder setTitleRes(int title) {
            if (title > 0) {
                this.title = context.getString(title);
            }
            return this;
        }
        public InputDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }
        /**
         * This replaces the shared listener for all buttons, not just the left one.
         */
        public InputDialogBuilder setLeftButton(int textRes, OnInputClickListener listener) {
            leftTextRes = textRes;
            this.listener = listener;
            return this;
        }

        public InputDialogBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        /**
         * This also replaces the shared listener for all three buttons.
         */
        public InputDialogBuilder setMiddleButton(int textRes, OnInputClickListener listener) {
            middleTextRes = textRes;
            this.listener = listener;
            return this;
        }

        /**
         * This also replaces the shared listener for all three buttons.
         */
        public InputDialogBuilder setRightButton(int textRes, OnInputClickListener listener) {
            rightTextRes = textRes;
            this.listener = listener;
            return this;
        }
    }
}
