/*
 * Lets the user view and change the email address the server keeps for sharing. Unless the caller
 * passes key_original_default_email as true, onCreate fetches the stored address through
 * doGetEmail, prefills the field and only then enables the complete button. A TextWatcher keeps
 * email in step with the field. Tapping complete validates the text and closes without a request
 * when it equals originalEmail; otherwise it calls doSetEmail, which finishes with RESULT_OK only
 * on a successful response. A Timer opens the soft keyboard shortly after launch, and onDestroy
 * cancels it.
 */
package com.zendeza.zytnote.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import app.account.AccountManager
import app.network.ApiClient
import app.network.subscribe
import app.util.ToastUtils
import app.util.AppUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.model.BaseEntity
import com.zendeza.zytnote.model.jbean.DefaultShareEmailBean
import kotlinx.android.synthetic.main.activity_set_default_email.*
import java.util.Timer
import java.util.TimerTask

class SetDefaultToEmailActivity : ToolbarActivity() {
    /**
     * When the caller's extra is true, no fetch runs and originalEmail stays empty, so any
     * non-empty valid input is sent to the server.
     */
    private var isOriginalDefault: Boolean = false
    /**
     * Mirrors the field's current text through the TextWatcher below; the click handler and
     * doSetEmail read it.
     */
    private var email: String = ""
    /**
     * Address last fetched from the server; comparing email against it decides whether a save
     * request is needed.
     */
    private var originalEmail: String = ""
    /**
     * Kept so onDestroy can cancel the delayed keyboard request if the screen closes before it
     * fires.
     */
    private var keyboardTimer: Timer? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // views already inflated.
        setContentView(R.layout.activity_set_default_email)
        super.onCreate(savedInstanceState)
        
        default_email_name.setPhoneInput(false)
        
        isOriginalDefault =
            intent.getBooleanExtra("key_original_default_email", false)
        if (isOriginalDefault) {
            complete.isEnabled = true
        } else {
            // Stays disabled until doGetEmail's callback runs; if getShareEmail returns null, no
            // callback comes and the button stays disabled.
            complete.isEnabled = false
            // Prefill the field with the email currently stored on the server
            doGetEmail {
                // After a failed fetch originalEmail is still empty, so the field stays blank, but
                // the button is still enabled below.
                if (originalEmail.isNotEmpty()) {
                    email = originalEmail
                    default_email_name.setText(originalEmail)
                    // Moves the cursor after the last character, for example to index 11 for an
                    // 11-character address.
                    default_email_name.setSelection(originalEmail.length)
                }
                complete.isEnabled = true
            }
        }
        
        default_email_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                email = s.toString()
            }
            
            override fun afterTextChanged(s: Editable?) {}
        })
        
        complete.setOnClickListener {
            if (email.isNullOrEmpty().not()) {
                if (validateEmail()) {
                    hideKeyboard()
                    // Unchanged text closes the screen with no request and no result set, so the
                    // caller gets RESULT_CANCELED.
                    if (email == originalEmail) {
                        finish()
                    } else {
                        doSetEmail()
                    }
                }
            } else {
                ToastUtils.show(
                    this,
                    getString(R.string.email_not_null)
                )
            }
        }
        
        showKeyboard()
    }
    
    private fun showKeyboard() {
        default_email_name.isFocusable = true
        default_email_name.isFocusableInTouchMode = true
        default_email_name.requestFocus()
        val timer = Timer()
        keyboardTimer = timer
        // The request runs after 500 ms on the Timer's own thread, giving the focused field time
        // to be ready before the keyboard is asked for.
        timer.schedule(object : TimerTask() {
            override fun run() {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(default_email_name, 0)
            }
        }, 500)
    }
    
    private fun hideKeyboard() {
        if ((getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isActive) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(default_email_name.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    
    private fun doGetEmail(callback: () -> Unit) {
        val params: HashMap<String, String> = HashMap()
        params["uId"] = AccountManager.getUid()
        params["accessToken"] = AccountManager.getAccessToken()
        
        val observable = ApiClient.getApiService().getShareEmail(params)
        if (observable != null) {
            subscribe(observable) { baseEntity: BaseEntity<DefaultShareEmailBean> ->
                if (baseEntity.isSuccess) {
                    originalEmail = baseEntity.result.emailForShare
                }
                // The callback runs whether or not the response reports success, so onCreate
                // enables the button after a failed fetch too.
                callback.invoke()
            }
        }
    }
    
    private fun doSetEmail() {
        val params: HashMap<String, String> = HashMap()
        params["uId"] = AccountManager.getUid()
        params["accessToken"] = AccountManager.getAccessToken()
        params["mail"] = email
        
        val observable = ApiClient.getApiService().setShareEmail(params)
        if (observable != null) {
            subscribe(observable) { baseEntity: BaseEntity<Any> ->
                if (baseEntity.isSuccess) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtils.show(
                        this,
                        getString(R.string.save_default_email_fail)
                    )
                }
            }
        }
    }
    
    /**
     * Checks for emptiness first, then the format through AppUtils.isValidEmail; each failure
     * shows its own toast and returns false.
     */
    private fun validateEmail(): Boolean {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(
                this, getString(R.string.email_not_null)
            )
            return false
        } else if (!AppUtils.isValidEmail(email)) {
            ToastUtils.show(
                this, getString(R.string.email_formate_error)
            )
            return false
        }
        
        return true
    }
    
    override fun onBackPressed() {
        // No result is set on this path, so a back press reports RESULT_CANCELED to the caller.
        super.onBackPressed()
        hideKeyboard()
        finish()
    }
    
    override fun onDestroy() {
        // Cancelling before super.onDestroy stops a pending keyboard request from reaching a
        // destroyed activity.
        keyboardTimer?.cancel()
        keyboardTimer = null
        super.onDestroy()
    }

    companion object
}
