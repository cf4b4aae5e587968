/*
 * Shows a non-cancelable, wrap-content dialog built from the video_progress_view layout, and hands
 * its CirclePgBar to callers. Only one instance is tracked: every call shares the static
 * currentDialog and progressBar fields, which showOnUiThread replaces and dismissCurrent clears.
 * The views are looked up in onCreate, which runs the first time show is called, so progressBar
 * stays null until a dialog has been shown.
 */
package com.zendeza.zytnote.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendeza.zytnote.R;

/**
 * 环形进度条弹窗
 */
public class CirclePgBarDialog extends ProgressDialog{

    /**
     * 当前弹窗
     */
    private static CirclePgBarDialog currentDialog;

    static CirclePgBarDialog getCurrentDialog() {
        return currentDialog;
    }

    static void setCurrentDialog( CirclePgBarDialog currentDialog) {
        CirclePgBarDialog.currentDialog = currentDialog;
    }

    /**
     * 消息文本视图
     */
    private TextView messageView;

    static CirclePgBar progressBar;

    public CirclePgBarDialog(Context context,int theme) {
        super(context,theme);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Called on the UI
     * thread, runOnUiThread runs the block at once and show triggers onCreate, so progressBar is
     * already set when it is returned. From another thread, the field may be read before the block
     * has run.
     */
    public static CirclePgBar showOnUiThread(Context context,int theme) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog already shown is dismissed before the reference is replaced.
                dismissCurrent();
                currentDialog = new CirclePgBarDialog(context,R.style.CustomDialog);
                currentDialog.show();
            }
        });

        return progressBar;
    }

    /**
     * 关闭当前弹窗
     */
    public static void dismissCurrent() {
        // Only a showing dialog is dismissed; the static references are cleared.
        if(currentDialog!= null && currentDialog.isShowing()){
            currentDialog.dismiss();
        }
        currentDialog = null;
        progressBar = null;
    }

    /**
     * setContentView must come before findViewById, because the views exist only once the layout
     * is inflated.
     */
    private void initView(Context context){
        setCancelable(false);// 设置是否可以通过点击Back键取消
        setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条

        setContentView(R.layout.video_progress_view);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        progressBar = findViewById(R.id.pb_load);
        messageView = findViewById(R.id.message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(getContext());
    }

    @Override
    public void show() {
        super.show();
    }
}
