/*
 * Second step of binding an email. It shows the address from the intent and compares the entered
 * code with the code from the previous screen or from the latest resend. On a match it calls
 * bindMail with the account's uid and access token. Once the server accepts, it writes the email
 * into the first stored UserEntity, shows a success message and opens MainActivity in a cleared
 * task. A 60-second countdown starts on creation and on each resend, keeping the resend button
 * disabled while it runs.
 */
package com.zendeza.zytnote.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.account.AccountManager;
import app.network.ApiClient;
import app.network.BaseObserver;
import app.network.RxSchedulers;
import app.util.ToastUtils;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.ToolbarActivity;
import com.zendeza.zytnote.activity.MainActivity;
import com.zendeza.zytnote.model.jbean.VerifycodeBean;
import com.zendeza.zytnote.room.RoomAiWriterDatabase;
import com.zendeza.zytnote.room.bean.UserEntity;
import com.zendeza.zytnote.widget.LoadingDialog;
import com.zendeza.zytnote.widget.VerifyCodeView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BindEmailVerifyCodeActivity extends ToolbarActivity {
    private TextView emailText;
    private VerifyCodeView codeView;
    private Button resendButton;
    private String email;
    /**
     * Expected code. It starts as the intent extra and is replaced by the code from each
     * successful resend.
     */
    private String verifyCode;
    /**
     * Holds the latest countdown so that onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verify_email_code_main);
        super.onCreate(savedInstanceState);
        email = getIntent().getStringExtra("login_email");
        verifyCode = getIntent().getStringExtra("login_email_vercode");
        emailText = findViewById(R.id.input_verify_code2);
        emailText.setText(email);

        codeView = findViewById(R.id.verify_code_view);
        codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputIncomplete() {
            }

            @Override
            public void onVerified() {
                String code = codeView.getEditContent();
                // The comparison is an exact String.equals. If no code arrived in the intent,
                // verifyCode is null, and no entry matches until a resend succeeds.
                if (code.equals(verifyCode)) {
                    bindEmailToAccount();
                } else {
                    ToastUtils.showWarning(BindEmailVerifyCodeActivity.this, BindEmailVerifyCodeActivity.this.getString(R.string.verification_code_error));
                }
            }

            @Override
            public void onWrongCode() {
            }
        });

        resendButton = findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request, so the button stays disabled for 60
                // seconds even if sending fails.
                startCountdown();
                SharedPreferences prefs = getSharedPreferences("app_language", MODE_PRIVATE);
                String lauType = prefs.getString("lauType", Locale.getDefault().getLanguage());
                // Chinese is sent to the server as "cn"
                if ("zh".equals(lauType)) {
                    lauType = "cn";
                }

                ApiClient.getApiService().sendVerifyCode(email, lauType)
                        .compose(RxSchedulers.applyThreadSchedulers())
                        .subscribe(new BaseObserver<VerifycodeBean>(BindEmailVerifyCodeActivity.this) {
                            @Override
                            protected void onSuccess(VerifycodeBean bean) {
                                // Replacing verifyCode means only the newest code is accepted. A
                                // code from an earlier email stops matching.
                                verifyCode = bean.getVerify_code();
                            }

                            @Override
                            protected void handleError(int errorCode) {
                                super.handleError(errorCode);
                            }
                        });
            }
        });
        startCountdown();
    }

    private void startCountdown() {
        // 60,000 ms in total, ticking every 1,000 ms. The label shows whole seconds by integer
        // division, so 59,400 ms left shows as "59s".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String baseText = getString(R.string.resend);
                resendButton.setText(baseText + "(" + (millisUntilFinished / 1000) + "s)");
                // Disabling on every tick keeps the button off until onFinish turns it back on.
                resendButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                resendButton.setText(R.string.resend);
                resendButton.setEnabled(true);
            }
        };

        countDownTimer.start();
    }

    private void bindEmailToAccount() {
        LoadingDialog.showOnUiThread(this, R.style.CustomDialog, this.getString(R.string.binding_email_wait));
        HashMap<String, String> paramMap = new HashMap<>();
        // The account identity comes from AccountManager, not from the intent. The request carries
        // uId, accessToken and mail.
        paramMap.put("uId", AccountManager.INSTANCE.getUid());
        paramMap.put("accessToken", AccountManager.INSTANCE.getAccessToken());
        paramMap.put("mail", email);
        ApiClient.getApiService().bindMail(paramMap).compose(RxSchedulers.applyThreadSchedulers())
                .subscribe(new BaseObserver<Object>(this) {
                    @Override
                    protected void onSuccess(Object bindEmailBean) {
                        RoomAiWriterDatabase database =
                                RoomAiWriterDatabase.getInstance(BindEmailVerifyCodeActivity.this);
                        // The first row from getAll takes the new email. update then writes the
                        // whole row back, matched by its uid.
                        List<UserEntity> users = database.userDao().getAll();
                        users.get(0).setEmail(email);
                        database.userDao().update((users.get(0)));
                        ToastUtils.updateAndShow(BindEmailVerifyCodeActivity.this.getString(R.string.binding_email_succeed));
                        openMainScreen();
                    }

                    @Override
                    protected void handleError(int errorCode) {
                        super.handleError(errorCode);
                        LoadingDialog.dismissCurrent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingDialog.dismissCurrent();
                    }
                });
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK combined with NEW_TASK removes the current task's activities before
        // MainActivity starts, so back cannot return to the binding screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            // Cancelling stops any pending ticks, so they do not touch resendButton after the
            // activity is destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
