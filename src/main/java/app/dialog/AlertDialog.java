/*
 * Shows a two-button alert at 60% of screen width, configured through AlertDialogBuilder. The
 * builder stores title, body, colour, button texts and listeners. create() constructs the dialog,
 * whose BaseDialog constructor inflates the layout, and applyToDialog then binds the stored values
 * to views found by id. The dialog's own onClick is empty, because each button gets its own
 * listener, which either dismisses the dialog or forwards to the caller.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendeza.zytnote.R;

public class AlertDialog extends BaseDialog {
    public AlertDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // applyToDialog looks up btn_left, btn_right, split_view, tv_content and the title id in
        // this layout and uses them without null checks, so all of them must be present.
        return R.layout.dialog_com_alert;
    }

    @Override
    protected float getWidthRatio() {
        return 0.6f;
    }

    /**
     * This is required by View.OnClickListener on BaseDialog; button clicks never reach it.
     */
    @Override
    public void onClick(View v) {

    }

    public static class AlertDialogBuilder {
        private Context context;

        /**
         * message is shown in the title view and content in the body view.
         */
        private CharSequence message;
        private CharSequence content;
        /**
         * A colour resource id; 0 keeps the layout's own body colour.
         */
        private int messageColor;

        private int leftTextRes = R.string.cancel;
        private int rightTextRes = R.string.offline_exit_dialog_right_button_text;
        /**
         * positiveListener is bound to the left button and negativeListener to the right one.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        private boolean hideLeft = false;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        private void applyToDialog(final AlertDialog dialog) {
            TextView btnLeft = (TextView) dialog.findViewById(R.id.btn_left);
            TextView btnRight = (TextView) dialog.findViewById(R.id.btn_right);
            TextView titleView = (TextView) dialog.findViewById(cn.smssdk.gui.R.id.tv_title);
            View splitView = (View) dialog.findViewById(R.id.split_view);
            TextView contentView=(TextView)dialog.findViewById(R.id.tv_content);
            btnLeft.setText(leftTextRes);
            btnRight.setText(rightTextRes);
            btnLeft.setVisibility(hideLeft ? View.GONE : View.VISIBLE);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the click only dismisses. With one, the dialog stays open
                    // unless the listener dismisses it; the left button passes which = 0.
                    if (positiveListener == null) {
                        dialog.dismiss();
                    } else {
                        positiveListener.onClick(dialog, 0);
                    }
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener == null) {
                        dialog.dismiss();
                    } else {
                        // The right button passes which = 1 to its listener.
                        negativeListener.onClick(dialog, 1);
                    }
                }
            });
            // An empty or null title hides the title view and shows the split view in its place; a
            // non-empty title reverses this.
            if (TextUtils.isEmpty(message)) {
                titleView.setVisibility(View.GONE);
                splitView.setVisibility(View.VISIBLE);
            } else {
                splitView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
            }
            titleView.setText(message);
            // The colour is applied to the body text, not the title, and is resolved as a resource
            // id.
            if (messageColor != 0) {
                contentView.setTextColor(context.getResources().getColor(messageColor));
            }
            contentView.setText(content);
        }

        /**
         * Builder values are read only at this point, so setters called after create() do not
         * change a dialog that already exists.
         */
        public AlertDialog create() {
            AlertDialog alertDialog = new AlertDialog(context);
            applyToDialog(alertDialog);
            return alertDialog;
        }

        public AlertDialogBuilder setLeftHidden(boolean hidden) {
            hideLeft = hidden;
            return this;
        }

        /**
         * Only positive resource ids are resolved; 0 or a negative id leaves the earlier message
         * as it was.
         */
        public AlertDialogBuilder setMessageRes(int title) {
            if (title > 0) {
                this.message = context.getString(title);
            }
            return this;
        }
        /**
         * Same rule as setMessageRes: a non-positive id is ignored.
         */
        public AlertDialogBuilder setContentRes(int content) {
            if (content > 0) {
                this.content = context.getString(content);
            }
            return this;
        }

        public AlertDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }
        /**
         * The left button's listener is stored as positiveListener and receives which = 0.
         */
        public AlertDialogBuilder setLeftButton(int textRes, DialogInterface.OnClickListener listener) {
            leftTextRes = textRes;
            positiveListener = listener;
            return this;
        }

        /**
         * The right button's listener is stored as negativeListener and receives which = 1.
         */
        public AlertDialogBuilder setRightButton(int textRes, DialogInterface.OnClickListener listener) {
            rightTextRes = textRes;
            negativeListener = listener;
            return this;
        }
    }
}
