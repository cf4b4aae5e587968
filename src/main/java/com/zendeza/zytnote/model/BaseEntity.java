/*
 * Generic response wrapper that Gson fills from the JSON keys "errorCode" and "result", where
 * result carries a payload of any type E. isSuccess treats code 0 as success. errorCodeTips and
 * getErrorCodeMsg turn failure codes into localized strings, using the application context taken
 * from MyApplication.Companion.getInstance(). For code 1009, both methods also call logout(true)
 * on that instance. getErrorCodeMsg maps the code it is given, not the stored field, so callers
 * usually pass getErrorCode().
 */
package com.zendeza.zytnote.model;

import app.util.ToastUtils;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import com.zendeza.zytnote.MyApplication;
import com.zendeza.zytnote.R;

public class BaseEntity<E> {

    /**
     * Only 0 counts as success, and any other value, including negatives, is a failure. The field
     * has no initializer, so a response without "errorCode" stays 0 and reads as success.
     */
    public boolean isSuccess() {
        return errorCode == 0;
    }

    /**
     * Acts on 1009 alone: it shows a toast with error_code_1009_new, then calls logout(true).
     * Every other code, including failures, does nothing here.
     */
    public void errorCodeTips() {
        if (errorCode == 1009) {
            final MyApplication.Companion companion = MyApplication.Companion;
            Context context = companion.getInstance().getApplicationContext();
            ToastUtils.show(context, context.getResources().getString(R.string.error_code_1009_new));
            companion.getInstance().logout(true);
        }
    }

    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("result")
    private E result;

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Each known code from 1001 to 1006 picks its own string resource, and any other value falls
     * to error_code_default. For example, passing 1007 returns the default text. Case 1009 also
     * calls logout(true), so asking for its message text logs the user out as a side effect.
     */
    public String getErrorCodeMsg(int errorCode) {
        final MyApplication.Companion companion = MyApplication.Companion;
        Context context = companion.getInstance().getApplicationContext();
        String msg;
        Resources resources;
        switch (errorCode) {
            case 1001:
                resources = context.getResources();
                msg = resources.getString(R.string.error_code_1001);
                break;
            case 1002:
                resources = context.getResources();
                msg = resources.getString(R.string.error_code_1002);
                break;
            case 1003:
                resources = context.getResources();
                msg = resources.getString(R.string.error_code_1003);
                break;
            case 1004:
                resources = context.getResources();
                msg = resources.getString(R.string.error_code_1004);
                break;
            case 1005:
                resources = context.getResources();
                msg = resources.getString(R.string.error_code_1005);
                break;
            case 1006:
                resources = context.getResources();
                msg = resources.getString(R.string.error_code_1006);
                break;
            case 1009:
                resources = context.getResources();
                msg = resources.getString(R.string.error_code_1009_new);
                companion.getInstance().logout(true);
                break;
            default:
                resources = context.getResources();
                msg = resources.getString(R.string.error_code_default);
                break;
        }
        return msg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public E getResult() {
        return result;
    }

    public void setResult(E result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "BaseEntity{" +
                "errorCode=" + errorCode +
                ", result=" + result +
                '}';
    }
}
