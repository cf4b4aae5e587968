/*
 * Shows a message in a non-cancelable, wrap-content dialog built from the loading_view layout,
 * with one static currentDialog shared by all callers. Each show method dismisses the previous
 * dialog, creates and shows a new one, then sets its text. dismissCurrent hides the dialog but
 * keeps the reference, so isCurrentShowing reports false afterwards. messageView is only looked up
 * in onCreate, which runs the first time show is called, so updateMessage works only after the
 * dialog has been shown.
 */
package com.zendeza.zytnote.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendeza.zytnote.R;

public class LoadingDialog extends ProgressDialog {
    private boolean cancelable;
    private static LoadingDialog currentDialog;
    TextView messageView;

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        // cancelable stays false because the constructor is private and nothing else assigns it,
        // so back presses and outside taps never close the dialog.
        this.cancelable = false;
    }

    static LoadingDialog getCurrentDialog() {
        return currentDialog;
    }

    static void setCurrentDialog(LoadingDialog currentDialog2) {
        currentDialog = currentDialog2;
    }

    public static void showOnUiThread(final Context context, int theme, final String message) {
        // Dismissal runs on the calling thread, before creation is posted. The context must be an
        // Activity for the cast.
        dismissCurrent();
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                setCurrentDialog(new LoadingDialog(context, R.style.CustomDialog));
                getCurrentDialog().show();
                getCurrentDialog().updateMessage(message);
            }
        });
    }

    public static void showDialog(Context context, int theme, String message) {
        // Unlike showOnUiThread, every step here runs on the calling thread.
        dismissCurrent();
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        currentDialog = loadingDialog;
        loadingDialog.show();
        currentDialog.updateMessage(message);
    }

    /** Same as showDialog, under the name the screens call. */
    public static void show(Context context, int theme, String message) {
        showDialog(context, theme, message);
    }

    public static boolean isCurrentShowing() {
        return currentDialog != null && currentDialog.isShowing();
    }

    public static void dismissCurrent() {
        ProgressDialog progressDialog = currentDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    private void initView(Context context) {
        setCancelable(this.cancelable);
        setCanceledOnTouchOutside(this.cancelable);
        setContentView(R.layout.loading_view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // -2 is WRAP_CONTENT, so the window takes the size of the layout.
        lp.width = -2;
        lp.height = -2;
        getWindow().setAttributes(lp);
        this.messageView = (TextView) findViewById(R.id.message);
    }

    public void dismiss() {
        super.dismiss();
    }

    public void updateMessage(String message) {
        this.messageView.setText(message);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(getContext());
    }

    public void show() {
        super.show();
    }
}
