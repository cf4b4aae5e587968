/*
 * Callback for an auth request: on success it stores the response body through AuthStorage with
 * the context given at construction, and on error it only logs the error code's name.
 */
package com.youdao.sdk.app.other;

import android.content.Context;

import com.youdao.sdk.app.HttpErrorCode;

import app.youdao.YoudaoLogger;

import core.AuthStorage;

import core.AuthRequest.AuthCallback;

public final class AuthChecker implements AuthCallback {
    final Context context;

    public AuthChecker(Context c) {
        this.context = c;
    }

    @Override
    public void onError(HttpErrorCode httpErrorCode) {
        YoudaoLogger.logWarning("check auth error:" + httpErrorCode.name());
    }

    @Override
    public void onSuccess(String responseData) {
        AuthStorage.store(responseData, this.context);
    }
}
