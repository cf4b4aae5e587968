/*
 * Lets the user type an email address and request a verification code for it. While the user
 * types, the next button is enabled only if the text contains "@", and the raw text is copied into
 * the email field. A click checks that the trimmed text is not empty, validates the stored copy,
 * shows a loading dialog and calls sendVerifyCode with a language code read from preferences. On
 * success the address and the returned code go to BindEmailVerifyCodeActivity and this screen
 * finishes; on either error path the dialog is only dismissed. The soft keyboard is raised half a
 * second after creation.
 */
package com.zendeza.zytnote.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.network.ApiClient;
import app.network.BaseObserver;
import app.network.RxSchedulers;
import app.util.ToastUtils;
import app.util.AppUtils;

import com.zendeza.zytnote.R;
import com.zendeza.zytnote.ToolbarActivity;
import com.zendeza.zytnote.model.jbean.VerifycodeBean;
import com.zendeza.zytnote.widget.ClearEditText;
import com.zendeza.zytnote.widget.LoadingDialog;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BindEmailActivity extends ToolbarActivity {
    private TextView emailTitle;
    private Button nextButton;
    private ClearEditText emailInput;
    /**
     * Untrimmed copy of the input, updated on every keystroke. isEmailValid reads this field, not
     * the view.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mail_login_main);
        super.onCreate(savedInstanceState);
        emailTitle = findViewById(R.id.email_title);
        emailTitle.setText(getString(R.string.bind_email_title));
        emailInput = findViewById(R.id.emailAddress);
        emailInput.setPhoneInput(false);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String emailStr = s.toString();
                // Only the presence of "@" is tested here. The full format check is
                // AppUtils.isValidEmail, which runs at click time.
                if (emailStr.contains("@")) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                email = emailStr;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input that is only spaces count as empty, so it gets the
                // empty-input message.
                String emailStr = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtils.showMessage(BindEmailActivity.this, BindEmailActivity.this.getString(R.string.email_not_null));
                    return;
                }
                // isEmailValid shows its own warning before returning false, so this branch just
                // stops.
                if (!isEmailValid()) {
                    return;
                }
                LoadingDialog.showOnUiThread(BindEmailActivity.this, 0, BindEmailActivity.this.getString(R.string.send_code_wait));
                // A language saved under lauType takes priority. Without one, the device locale's
                // language is used, for example "en".
                SharedPreferences prefs = getSharedPreferences("app_language", MODE_PRIVATE);
                String lauType = prefs.getString("lauType", Locale.getDefault().getLanguage());
                // Chinese is sent to the server as "cn"
                if (lauType.equals("zh")) {
                    lauType = "cn";
                }

                // The address sent is read from the view again, untrimmed.
                ApiClient.getApiService().sendVerifyCode(emailInput.getText().toString(), lauType)
                        .compose(RxSchedulers.applyThreadSchedulers())
                        .subscribe(new BaseObserver<VerifycodeBean>(BindEmailActivity.this) {
                            @Override
                            protected void onSuccess(VerifycodeBean bean) {
                                LoadingDialog.dismissCurrent();
                                Intent toBindEmailVerifyCodeIntent = new Intent(BindEmailActivity.this, BindEmailVerifyCodeActivity.class);
                                toBindEmailVerifyCodeIntent.putExtra("login_email", emailInput.getText().toString());
                                // The returned code travels to the next screen, which checks the
                                // user's entry against it.
                                toBindEmailVerifyCodeIntent.putExtra("login_email_vercode", bean.getVerify_code());
                                startActivity(toBindEmailVerifyCodeIntent);
                                // Finishing here takes this form off the back stack, so back does
                                // not return to it.
                                finish();
                            }

                            @Override
                            protected void handleError(int errorCode) {
                                // super runs first so BaseObserver's own error handling happens,
                                // then the loading dialog is closed.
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
        });

        focusEmailInput();
    }

    /**
     * Returns true only when AppUtils.INSTANCE.isValidEmail accepts the stored copy. Each false
     * path shows a warning first.
     */
    private boolean isEmailValid() {
        String emailStr = this.email;
        if (TextUtils.isEmpty(emailStr)) {
            ToastUtils.showWarning(this, getString(R.string.email_not_null));
            return false;
        }
        boolean ret = AppUtils.INSTANCE.isValidEmail(emailStr);
        if (!ret) {
            ToastUtils.showWarning(this, getString(R.string.email_formate_error));
            return false;
        }
        return true;
    }

    private void focusEmailInput() {
        // Both focusable flags are set so that requestFocus can succeed in touch mode.
        emailInput.setFocusable(true);
        emailInput.setFocusableInTouchMode(true);
        emailInput.requestFocus();
        // Show the keyboard once the view is ready to receive input
        final Timer timer = new Timer();
        // The task runs on the Timer's background thread after 500 ms. Cancelling the timer inside
        // the task ends that thread after this single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) emailInput.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(emailInput, 0);
                timer.cancel();
            }
        }, 500);
    }
}
