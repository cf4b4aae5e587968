/*
 * Runs the privacy prompt on each launch, driven by the flag in NotePrefs. When the flag is set,
 * the white cover view is hidden to reveal the prompt and the screen waits for a button. Confirm
 * runs startMainFlow; Exit sets the flag again and ends the process. When the flag is clear,
 * startMainFlow runs at once: it starts crash reporting, submits the MobSDK privacy grant, starts
 * analytics, clears the flag and routes to MainActivity or NewLoginActivity depending on whether a
 * uid is stored. Both attachBaseContext and getResources pass the same fontScale through
 * FontScaleUtils.
 */
package com.zendeza.zytnote.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.account.AccountManager
import app.account.NotePrefs
import core.AnalyticsInit
import app.util.AppUtils
import app.util.FontScaleUtils
import com.mob.MobSDK
import com.tencent.bugly.crashreport.CrashReport
import com.zendeza.zytnote.NewLoginActivity
import com.zendeza.zytnote.R
import com.zendeza.zytnote.user.CommonWebviewActivity
import kotlin.system.exitProcess

/**
 * Shows the privacy policy until it is accepted, then sets up the SDKs
 * and opens the main or the login screen.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    /**
     * Read by attachBaseContext and getResources; its initialiser has already run when they are
     * called, because both calls come after construction.
     */
    private var fontScale: Float = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this activity is not the root of its task, it sits on top of screens that are
        // already running, so it closes instead of repeating the startup flow.
        if (!isTaskRoot) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        setupPrivacyText()

        // When the flag is set, hiding whiteView shows the policy prompt, and nothing proceeds
        // until a button is tapped.
        if (NotePrefs.isPrivacyPolicyStatus()) {
            findViewById<View>(R.id.whiteView).visibility = View.GONE
        } else {
            startMainFlow()
        }
    }

    private fun startMainFlow() {
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        // The grant is submitted only when MobSDK reports a status other than 1.
        if (MobSDK.getPrivacyGrantedStatus() != 1) {
            MobSDK.submitPolicyGrantResult(true)
        }
        // Clearing the flag makes later launches skip the prompt and come straight to this flow.
        NotePrefs.setPrivacyPolicyStatus(false)
        AnalyticsInit.init(this, "YOUR_ANALYTICS_APP_KEY")

        // A stored uid goes straight to MainActivity; otherwise the login screen comes first.
        val nextIntent = if (AccountManager.hasUid()) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, NewLoginActivity::class.java)
        }
        startActivity(nextIntent)
        // Finishing removes the splash, so pressing back on the next screen does not return here.
        finish()
    }

    private fun setupPrivacyText() {
        val textContent = getString(R.string.login_privacy_policy1)
        val textContent1 = getString(R.string.login_privacy_tips_key1)
        val textContent2 = getString(R.string.login_privacy_tips_key2)
        // Each key must occur in the policy text; otherwise indexOf returns -1, and setSpan
        // rejects a negative start.
        val startIndex1 = textContent.indexOf(textContent1)
        val startIndex2 = textContent.indexOf(textContent2)
        val spannedStr = SpannableString(textContent)

        val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.comm_dialog_right_btn_text_color))
        val colorSpan2 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.comm_dialog_right_btn_text_color))
        // These color spans cover the same ranges as the clickable spans below, so each link is
        // drawn in the dialog button color.
        spannedStr.setSpan(colorSpan1, startIndex1, startIndex1 + textContent1.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannedStr.setSpan(colorSpan2, startIndex2, startIndex2 + textContent2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                CommonWebviewActivity.start(this@SplashActivity, AppUtils.noteServerUrl + "/docs/agree.html", getString(R.string.user_agreement))
            }

            // Not calling super skips ClickableSpan's default link color and underline, so the
            // ForegroundColorSpan color shows with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                CommonWebviewActivity.start(this@SplashActivity, AppUtils.noteServerUrl + "/docs/policy.html", getString(R.string.xieyi3))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        spannedStr.setSpan(clickableSpan1, startIndex1, startIndex1 + textContent1.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannedStr.setSpan(clickableSpan2, startIndex2, startIndex2 + textContent2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // A highlight color of 0 is fully transparent, so a tapped link shows no selection
        // background.
        findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy).highlightColor = 0
        // LinkMovementMethod passes taps to the ClickableSpans; without it the links would not
        // respond.
        findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.tvPrivacyPolicy).text = spannedStr

        findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener { onConfirmClick(it) }
        findViewById<AppCompatButton>(R.id.btnExit).setOnClickListener { onExitClick(it) }
    }

    private fun onConfirmClick(view: View) {
        startMainFlow()
    }

    private fun onExitClick(view: View) {
        // The flag is stored before exitProcess ends the process, so the next launch shows the
        // prompt again.
        NotePrefs.setPrivacyPolicyStatus(true)
        exitProcess(0)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the incoming context with fontScale; getResources applies the same value to the
        // resources it returns, so both paths use the same scale.
        super.attachBaseContext(newBase?.let { FontScaleUtils.withFontScale(it, fontScale) })
    }

    override fun getResources(): Resources {
        val base = super.getResources()
        return FontScaleUtils.resourcesWithFontScale(this, base, fontScale)
    }
}
