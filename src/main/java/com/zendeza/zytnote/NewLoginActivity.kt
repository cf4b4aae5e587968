/*
 * Runs the login screen, which signs in either with a phone number and SMS code through SMSSDK or
 * with QQ/WeChat authorization through ShareSDK. Both paths first call gateLogin, apply the region
 * it returns, then authenticate, store a single user row in Room and open MainActivity. The phone
 * path goes sendVerifyCode, smsEventHandler (registered only between onResume and onPause),
 * loginByPhone, gateLogin, phoneLogin. The third-party path goes startThirdPartyAuth, onComplete,
 * handleMessage (which fills the shared user field and downloads the avatar), gateLogin,
 * thirdPartyLogin. The loginType field is set before authorization and read later by handleMessage
 * and thirdPartyLogin, and every entry point checks the privacy checkbox before proceeding.
 */
package com.zendeza.zytnote

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import app.account.AccountManager
import app.account.AppLogger
import app.label2.NoteLabelLogic
import app.network.ApiClient
import app.network.subscribeWithError
import app.util.ToastUtils
import app.util.AppUtils
import app.util.DialogFactory
import app.util.EditTextHelper
import app.util.GsonUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.PlatformDb
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.utils.WechatClientNotExistException
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.mob.tools.utils.UIHandler
import com.zendeza.zytnote.activity.MainActivity
import com.zendeza.zytnote.model.jbean.MobErrorBean
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.UserEntity
import com.zendeza.zytnote.user.CommonWebviewActivity
import com.zendeza.zytnote.widget.LoadingDialog
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import androidx.core.content.ContextCompat

/**
 * Acts as click listener for the five buttons, as Handler.Callback for messages posted through
 * UIHandler by the platform callbacks, and as the ShareSDK PlatformActionListener.
 */
class NewLoginActivity : ToolbarActivity(), View.OnClickListener, Handler.Callback, PlatformActionListener {

    companion object {
        /**
         * Starts the screen with no extras, and no result is expected back.
         */
        fun launch(context: Context) {
            val intent = Intent(context, NewLoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Only QQ and WECHAT are acted on in selectThirdPartyLogin; any other value falls into its
     * empty else branch.
     */
    private enum class LoginType {
        LOCAL_PHONE, PHONE_PASSWORD, QQ, WECHAT
    }

    /**
     * At most one timer runs: startCountDownTimer cancels the old one before replacing it, and
     * onDestroy cancels it so ticks stop updating the button after the screen ends.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Third-party profile built in handleMessage; downloadAvatar adds nickImage from a worker
     * thread, thirdPartyLogin copies nickname, openid, unionid and nickImage from it, and onResume
     * reads its uid.
     */
    private var user: UserEntity? = null
    private var openId = ""
    /**
     * Channel code for the third-party flow: startThirdPartyAuth maps "3" to WeChat and "5" to QQ,
     * and the same value is later sent as the gate loginCode and to authenticateThirdParty.
     */
    private var loginType = "3"
    /**
     * Set when authorization is handed to the platform; the next onResume consumes it, so at most
     * one timeout check runs per attempt.
     */
    private var thirdLoginPending = false // Track if third-party login is pending
    
    /**
     * Numbers here skip the format check and the SMS submission in verifyPhoneLogin and go
     * straight to loginByPhone, while sendVerifyCode still applies isMobileCorrect, so
     * "01234567891" cannot request a code.
     */
    private val testPhoneNumbers = arrayListOf("12312341230", "12312341231", "12312341232", "12312341233", "12312341234", "01234567891","13000000000")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view properties resolve
        // against it.
        setContentView(R.layout.activity_login)
        
        initView()
        bindClickListeners()
        initData()
    }

    private fun initView() {
        etPhone.setPhoneInput(true)
        setupPrivacyText()
    }

    /**
     * Colors the two key phrases and makes them clickable inside the full privacy sentence; each
     * key string must occur in login_privacy_policy, otherwise indexOf gives -1 and setSpan
     * rejects the range.
     */
    private fun setupPrivacyText() {
        val privacyText = getString(R.string.login_privacy_policy)
        val userAgreement = getString(R.string.login_privacy_tips_key1)
        val privacyPolicy = getString(R.string.login_privacy_tips_key2)

        val startUserAgreement = privacyText.indexOf(userAgreement)
        val startPrivacyPolicy = privacyText.indexOf(privacyPolicy)
        val spanString = SpannableString(privacyText)
        
        val colorSpanUserAgreement = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorD60024))
        val colorSpanPrivacyPolicy = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorD60024))
        
        spanString.setSpan(colorSpanUserAgreement, startUserAgreement, startUserAgreement + userAgreement.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spanString.setSpan(colorSpanPrivacyPolicy, startPrivacyPolicy, startPrivacyPolicy + privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val clickSpanUserAgreement = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Curly quotes are stripped so the web page title shows the bare phrase.
                var title = getString(R.string.login_privacy_tips_key1)
                CommonWebviewActivity.start(
                    this@NewLoginActivity, 
                    AppUtils.noteServerUrl + "/yibiji/agree.html",
                    title.replace("“", "").replace("”", "")
                )
            }
            
            // Removes the default link underline; the color comes from the separate
            // ForegroundColorSpan on the same range.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        val clickSpanPrivacyPolicy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                var title = getString(R.string.login_privacy_tips_key2)
                CommonWebviewActivity.start(
                    this@NewLoginActivity, 
                    AppUtils.noteServerUrl + "/yibiji/policy.html",
                    title.replace("“", "").replace("”", "")
                )
            }
            
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        spanString.setSpan(clickSpanUserAgreement, startUserAgreement, startUserAgreement + userAgreement.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spanString.setSpan(clickSpanPrivacyPolicy, startPrivacyPolicy, startPrivacyPolicy + privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        // A zero highlight color hides the tap highlight, and LinkMovementMethod is what delivers
        // taps to the ClickableSpans.
        tvPrivacyPolicy.highlightColor = 0
        tvPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacyPolicy.text = spanString
    }

    private fun bindClickListeners() {
        btnLoginPhone.setOnClickListener(this)
        btnSendVerifyCode.setOnClickListener(this)
        layoutLoginQQ.setOnClickListener(this)
        layoutLoginWechat.setOnClickListener(this)
        ivPrivacyPolicy.setOnClickListener(this)
    }

    private fun initData() {
    }

    override fun onClick(v: View?) {
        // A null view has a null id, so it matches no branch and nothing happens.
        when (v?.id) {
            R.id.btnLoginPhone -> {
                verifyPhoneLogin()
            }
            R.id.btnSendVerifyCode -> {
                sendVerifyCode()
            }
            R.id.layoutLoginQQ -> {
                selectThirdPartyLogin(LoginType.QQ)
            }
            R.id.layoutLoginWechat -> {
                selectThirdPartyLogin(LoginType.WECHAT)
            }
            R.id.ivPrivacyPolicy -> {
                // The checkbox state lives only in isSelected, which every login path reads as the
                // consent flag.
                ivPrivacyPolicy.isSelected = !ivPrivacyPolicy.isSelected
            }
        }
    }

    /**
     * Checks run in order: phone format (or test list), a non-empty code, then consent. Test
     * numbers log in at once; other numbers are submitted to SMSSDK, whose success arrives in
     * smsEventHandler and then calls loginByPhone.
     */
    private fun verifyPhoneLogin() {
        // Spaces are removed first, so "131 2345 6789" is checked as "13123456789".
        val phoneNum = etPhone.text.toString().replace(" ", "")
        if (!isMobileCorrect(phoneNum) && !testPhoneNumbers.contains(phoneNum)) {
            ToastUtils.showToast(this, getString(R.string.login_phone_error_tip))
            focusEditText(etPhone)
            return
        }

        // Only emptiness is checked here; whether the code is right is decided by the SMS service.
        val etVerifyCodeStr = etVerifyCode.length()
        if (etVerifyCodeStr == 0) {
            ToastUtils.showToast(this, getString(R.string.login_password_hint))
            return
        }

        if (!ivPrivacyPolicy.isSelected) {
            ToastUtils.showToast(this, getString(R.string.login_privacy_no_selected))
            return
        }

        if (testPhoneNumbers.contains(phoneNum)) {
            loginByPhone()
        } else {
            // The country code is fixed at 86, matching the "+86" default that isMobileCorrect
            // applies.
            SMSSDK.submitVerificationCode("86", phoneNum, etVerifyCode.text.toString())
        }
    }

    /**
     * For "+86" a number must be exactly 11 digits starting with 1, so "13812345678" passes and
     * "03812345678" fails; any other area code passes. Callers never pass one, so the regex always
     * applies.
     */
    private fun isMobileCorrect(number: String, areaCode: String = "+86"): Boolean {
        return if ("+86" == areaCode) {
            val regex = "^1[0-9]{10}$"
            Pattern.compile(regex).matcher(number).matches()
        } else {
            true
        }
    }

    private fun sendVerifyCode() {
        val phoneNum = etPhone.text.toString().replace(" ", "")
        if (!isMobileCorrect(phoneNum)) {
            ToastUtils.showToast(this, getString(R.string.login_phone_error_tip))
            focusEditText(etPhone)
            return
        }

        if (!ivPrivacyPolicy.isSelected) {
            ToastUtils.showToast(this, getString(R.string.login_privacy_no_selected))
            return
        }

        // The dialog stays open until smsEventHandler reports a result for the code request.
        LoadingDialog.showOnUiThread(this, R.style.CustomDialog, "")
        SMSSDK.getVerificationCode("SMS_TEMPLATE_ID", "86", phoneNum)
    }

    /**
     * Each branch switches to the main thread with runOnUiThread before touching views or dialogs.
     * Result codes other than complete or error only close the dialog, and events other than
     * submit or get are ignored.
     */
    private val smsEventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            when (result) {
                SMSSDK.RESULT_COMPLETE -> {
                    when (event) {
                        SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                            // Submit verification code successful
                            runOnUiThread { loginAfterVerify() }
                        }
                        SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                            // Get verification code successful
                            runOnUiThread {
                                LoadingDialog.dismissCurrent()
                                // The countdown starts only after the SDK confirms the code was
                                // sent, so a failed request leaves the button usable.
                                startCountDownTimer()
                                focusEditText(etVerifyCode)
                            }
                        }
                    }
                }
                SMSSDK.RESULT_ERROR -> {
                    when (event) {
                        SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE -> {
                            // Verification code error
                            runOnUiThread { showVerifyCodeError() }
                        }
                        SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                            // Get verification code failed
                            runOnUiThread { onVerifyCodeError(data) }
                        }
                    }
                }
                else -> {
                    // Handle other cases
                    runOnUiThread { dismissLoadingDialog() }
                }
            }
        }

        private fun loginAfterVerify() {
            // Handle success after verification
            loginByPhone()
        }

        // Restores the send button, then parses the throwable's message as JSON into MobErrorBean.
        // If the parse fails or detail is null, no toast is shown.
        private fun onVerifyCodeError(data: Any?) {
            // Handle failure to get the verification code
            LoadingDialog.dismissCurrent()
            btnSendVerifyCode.setText(R.string.login_send_verify_code)
            btnSendVerifyCode.isEnabled = true
            if (data is Throwable) {
                val error = data.message
                if (error != null) {
                    val mobErrorBean = try { GsonUtils.fromJson(error, MobErrorBean::class.java) } catch (e: Exception) { null }
                    mobErrorBean?.detail?.let { ToastUtils.showToast(this@NewLoginActivity, it) }
                }
            }
        }

        private fun showVerifyCodeError() {
            // Handle verification code error
            ToastUtils.showToast(this@NewLoginActivity, getString(R.string.login_sms_code_error_tip))
        }

        private fun dismissLoadingDialog() {
            // Handle dismissing loading dialog
            LoadingDialog.dismissCurrent()
        }
    }

    /**
     * Focus is requested now, and EditTextHelper.focusInput runs after a 100 ms delay on the main
     * dispatcher.
     */
    private fun focusEditText(editText: AppCompatEditText) {
        // Setting focusable to an int constant needs API 26; older versions rely on
        // isFocusableInTouchMode and requestFocus alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText.focusable = View.FOCUSABLE
        }
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        
        MainScope().launch {
            delay(100)
            EditTextHelper.focusInput(editText)
        }
    }

    /**
     * Both branches require consent and set loginType before startThirdPartyAuth, which reads that
     * field to choose the platform.
     */
    private fun selectThirdPartyLogin(loginType: LoginType) {
        when (loginType) {
            LoginType.QQ -> {
                if (!ivPrivacyPolicy.isSelected) {
                    ToastUtils.showToast(this, getString(R.string.login_privacy_no_selected))
                    return
                }
                this.loginType = "5"
                startThirdPartyAuth()
            }
            LoginType.WECHAT -> {
                if (!ivPrivacyPolicy.isSelected) {
                    ToastUtils.showToast(this, getString(R.string.login_privacy_no_selected))
                    return
                }
                this.loginType = "3"
                startThirdPartyAuth()
            }
            else -> {}
        }
    }

    /**
     * Any loginType other than "3" or "5" leaves platform null, so the safe calls do nothing while
     * the pending flag and dialog are still set. Results return through onComplete, onError or
     * onCancel.
     */
    private fun startThirdPartyAuth() {
        var platform: Platform? = null
        when (loginType) {
            "3" -> {
                platform = ShareSDK.getPlatform(Wechat.NAME)
            }
            "5" -> {
                platform = ShareSDK.getPlatform(QQ.NAME)
            }
        }
        platform?.setPlatformActionListener(this)
        platform?.removeAccount(true)
        platform?.SSOSetting(true)
        platform?.showUser(null)
        // Marks the attempt as pending, so returning from the platform app runs the timeout check
        // in onResume.
        thirdLoginPending = true // Set pending flag
        LoadingDialog.showOnUiThread(this, R.style.CustomDialog, "")
    }

    private fun startCountDownTimer() {
        countDownTimer?.cancel()
        // Sixty seconds with one-second ticks: at 59,000 ms left the button reads "59s" and stays
        // disabled, and onFinish restores the label and enables it.
        countDownTimer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val time = (millisUntilFinished / 1000).toString() + "s"
                btnSendVerifyCode.setText(time)
                btnSendVerifyCode.isEnabled = false
            }

            override fun onFinish() {
                btnSendVerifyCode.setText(R.string.login_send_verify_code)
                btnSendVerifyCode.isEnabled = true
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means SMS results that arrive while the
        // screen is paused never reach this handler.
        SMSSDK.registerEventHandler(smsEventHandler)
        if (thirdLoginPending) {
            // 延迟检查用户ID，等待回调处理完成
            GlobalScope.launch {
                delay(2000) // 等待2秒让回调处理完成
                // The uid is read after the wait, so a successful handleMessage in those 2 seconds
                // keeps the dialog open for the gate login.
                val currentUid = user?.uid
                if (currentUid == null) {
                    // 回调未处理或取消，关闭loading
                    LoadingDialog.dismissCurrent()
                }
            }
            thirdLoginPending = false
        }
    }

    override fun onPause() {
        super.onPause()
        SMSSDK.unregisterEventHandler(smsEventHandler)
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    // Phone login method
    private fun loginByPhone(isNewInfo: Boolean = true) {
        // isNewInfo defaults to true, so an empty phone field stops the login here.
        if (isNewInfo && etPhone.text.toString().trim().isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.login_name_hint))
            return
        }

        if (EditTextHelper.isKeyboardVisible(this)) { // Check if keyboard is visible
            EditTextHelper.hideKeyboard(this) // Hide keyboard
        }

        if (!ivPrivacyPolicy.isSelected) {
            ToastUtils.showToast(this, getString(R.string.login_privacy_no_selected))
            return
        }

        // For a phone login the gate gets channel "1" and the phone number as name, with every
        // other argument empty, so phoneLogin later receives an empty password.
        gateLogin(
            "1", etPhone.text.toString().replace(" ", ""), "", "", "", "", "", "", ""
        )
    }

    /**
     * Sends the platform ids, device string and language to authenticateThirdParty. On success it
     * replaces the stored user with one merging the server tokens and the profile fields collected
     * in user.
     */
    private fun thirdPartyLogin(context: Context, thirdUId: String, thirdOtherId: String) {
        // 从 SharedPreferences 获取当前语言偏好
        val appLanguagePreferences = getSharedPreferences("app_language", Context.MODE_PRIVATE)
        val defaultLang = Locale.getDefault().language
        // Falls back to the device locale's language, such as "en", when no lauType preference was
        // saved.
        val lauType = appLanguagePreferences.getString("lauType", defaultLang)
        
        // Produces a string in the form "Android-brand-model-osVersion-versionName".
        val deviceInfo = 
            "Android" + "-" +
            AppUtils.brand + "-" +
            AppUtils.model + "-" +
            AppUtils.osVersion + "-" +
            AppUtils.getVersionName(this)
        // mUserIdFromGate was set by gateLogin just before this call.
        ApiClient.getInstance().authenticateThirdParty(
            loginType,
            thirdUId,
            thirdOtherId,
            deviceInfo,
            lauType,
            MyApplication.getInstance().mUserIdFromGate
        )
            .subscribeWithError({ result ->
                val isSuccess = result.isSuccess
                LoadingDialog.dismissCurrent()
                if (isSuccess) {
                    val bean = result.result
                    val database = RoomAiWriterDatabase.getInstance(this)
                    val userEntity = UserEntity().apply {
                        uid = bean.getuId()
                        accessToken = bean.accessToken
                        expireTime = bean.expireTime
                        refreshToken = bean.refreshToken
                        email = bean.email
                        mapType = bean.mapType
                        nickImage = this@NewLoginActivity.user?.nickImage
                        unionid = this@NewLoginActivity.user?.unionid
                        nickname = this@NewLoginActivity.user?.nickname
                        openid = this@NewLoginActivity.user?.openid
                    }
                    // Clearing the table before the insert keeps exactly one user row, the account
                    // just logged in.
                    database.userDao().clearTable()
                    database.userDao().insert(userEntity)
                    
                    // 获取标签列表
                    NoteLabelLogic.fetchNoteLabels(this, null)
                    
                    // Labels and pen attributes are set up for the new uid before
                    // startMainActivity finishes this screen.
                    AccountManager.ensurePenAttribute(database, bean.getuId())

                    startMainActivity()
                }
            }, {
                LoadingDialog.dismissCurrent()
            })
    }

    /**
     * The phone version of the authentication step. It uses the same language and device string as
     * thirdPartyLogin, and it stores the phone number instead of platform profile fields.
     */
    private fun phoneLogin(context: Context, phoneNum: String, verifyCode: String) {
        // 从 SharedPreferences 获取当前语言偏好
        val appLanguagePreferences = getSharedPreferences("app_language", Context.MODE_PRIVATE)
        val defaultLang = Locale.getDefault().language
        val lauType = appLanguagePreferences.getString("lauType", defaultLang)
        
        val deviceInfo = 
            "Android" + "-" +
            AppUtils.brand + "-" +
            AppUtils.model + "-" +
            AppUtils.osVersion + "-" +
            AppUtils.getVersionName(this)
        ApiClient.getInstance().authenticate(
            phoneNum,
            verifyCode,
            deviceInfo,
            lauType,
            MyApplication.getInstance().mUserIdFromGate
        )
            .subscribeWithError({ result ->
                val isSuccess = result.isSuccess
                if (isSuccess) {
                    val bean = result.result
                    val database = RoomAiWriterDatabase.getInstance(this)
                    // The table is cleared before the entity is built and inserted, so only the
                    // new user remains.
                    database.userDao().clearTable()
                    val userEntity = UserEntity().apply {
                        uid = bean.getuId()
                        accessToken = bean.accessToken
                        expireTime = bean.expireTime
                        refreshToken = bean.refreshToken
                        email = bean.email
                        mapType = bean.mapType
                        this.phoneNum = phoneNum
                    }
                    database.userDao().insert(userEntity)
                    
                    AccountManager.ensurePenAttribute(database, bean.getuId())

                    // Here the Activity is finished before the label fetch starts, which is the
                    // reverse of the order in thirdPartyLogin.
                    startMainActivity()

                    // 获取标签列表
                    NoteLabelLogic.fetchNoteLabels(this, null)
                }
            }, {

            })
    }

    /**
     * The first server step for both channels. It stores the gate user id, applies the returned
     * region code, then calls phoneLogin when loginType is "1" and thirdPartyLogin otherwise.
     */
    private fun gateLogin(
        loginType: String, name: String, password: String,
        loginCode: String, thirdUId: String, thirdOtherId: String,
        thirdCode: String, thirdToken: String, thirduNick: String
    ) {
        // This dialog closes as soon as the gate answers, and thirdPartyLogin then dismisses again
        // when its own request ends.
        LoadingDialog.showOnUiThread(
            this@NewLoginActivity, R.style.CustomDialog,
            getString(R.string.logining_wait)
        )
        val apiService = ApiClient.createService(ApiClient.defaultBaseUrl)
        apiService.gateLogin(
            loginType,
            name,
            password,
            loginCode,
            thirdUId,
            thirdOtherId,
            thirdCode,
            thirdToken,
            thirduNick,
            "note"
        ).subscribeWithError({ entity ->
            AppLogger.logError("getOssConfig OssAuthCredentials", entity.toString())
            val isSuccess = entity.isSuccess
            LoadingDialog.dismissCurrent()
            if (isSuccess) {
                val backInfo = entity.result
                // Resets pen pairing and keeps the gate uid, which both authentication calls send.
                MyApplication.getInstance().isPenPaired = false
                MyApplication.getInstance().mUserIdFromGate = backInfo.uId
                // Status "2" asks the user first. Option 0 calls switchIpType, logs in, then
                // uploads the current note. Option 1 sets the region, refreshes ApiClient, clears
                // every cache, then logs in.
                if ("2" == backInfo.status) {
                    //说明国家代码不一致
                    val tipDialog = DialogFactory.createConfirmDialog(
                        this,
                        0,
                        R.string.login_switch_area_tips
                    ) { dialog, which ->
                        when (which) {
                            0 -> {
                                AppUtils.switchIpType(backInfo.code.toInt())
                                if ("1" == loginType) {
                                    phoneLogin(this, name, password)
                                } else {
                                    thirdPartyLogin(this, thirdUId, thirdOtherId)
                                }
                                AppUtils.uploadCurrentNote()
                            }

                            1 -> {
                                AppUtils.setCurrentIpType(backInfo.code.toInt())
                                // 清除下原来数据
                                ApiClient.refresh()

                                AppUtils.clearAllCache(
                                    RoomAiWriterDatabase.getInstance(this),
                                    true
                                )
                                if ("1" == loginType) {
                                    phoneLogin(this, name, password)
                                } else {
                                    thirdPartyLogin(this, thirdUId, thirdOtherId)
                                }
                            }
                        }
                        dialog.dismiss()
                    }
                    tipDialog.show()
                    // Outside taps cannot close the dialog, but the back key cancels it, and the
                    // cancel listener repeats option 0.
                    tipDialog.setCanceledOnTouchOutside(false)
                    tipDialog.setOnCancelListener {
                        AppUtils.switchIpType(backInfo.code.toInt())
                        if ("1" == loginType) {
                            phoneLogin(this, name, password)
                        } else {
                            thirdPartyLogin(this, thirdUId, thirdOtherId)
                        }
                        AppUtils.uploadCurrentNote()
                    }

                } else {
                    //说明国家代码一致
                    AppUtils.setCurrentIpType(backInfo.code.toInt())
                    // The same steps as option 1, but without clearing caches or asking the user.
                    ApiClient.refresh()
                    if ("1" == loginType) {
                        phoneLogin(this, name, password)
                    } else {
                        thirdPartyLogin(this, thirdUId, thirdOtherId)
                    }
                }
            }
        }, {
            LoadingDialog.dismissCurrent()
        })
    }

    // Third-party login handler
    override fun handleMessage(message: Message): Boolean {
        // Message codes: 2 comes from onComplete with the platform in obj, 1 from onError when the
        // WeChat client is missing, and 0 from onCancel.
        when (message.what) {
            2 -> {
                val platform = message.obj as Platform
                val db: PlatformDb = platform.getDb()
                user = UserEntity()
                user?.uid = db.userId
                user?.nickname = db.userName
                // QQ uses the platform userId as openid with unionid "0", while WeChat reads
                // openid and unionid from the platform database.
                if ("5" == loginType) {
                    user?.openid = db.userId
                    user?.unionid = "0"
                    openId = db.userId
                } else {
                    user?.openid = db["openid"]
                    user?.unionid = db["unionid"]
                    openId = db["openid"]
                }
                // The callback fires whether the download succeeds or fails, so gateLogin proceeds
                // without an avatar. It runs with channel "2", loginType as loginCode and
                // openid/unionid as third-party ids, only when openId is non-empty.
                var downloadPhotoUrl = db.userIcon
                //下载头像
                downloadAvatar(downloadPhotoUrl) { callbackSyncEnd, isSuccess, progress ->
                    if (user != null && loginType.isNotEmpty() && openId.isNotEmpty()) {
                        // 头像下载结束，使用openid登录
                        gateLogin("2", "", "", loginType, user!!.openid, user!!.unionid, "", "", "")
                    }
                }
            }

            1 -> {
                LoadingDialog.dismissCurrent()
                ToastUtils.showErrorToast(this, getString(R.string.WechatClientNotExistException))
            }

            0 -> {
                LoadingDialog.dismissCurrent()
            }
        }
        return false
    }

    /**
     * Does no work itself; it passes the platform to handleMessage as message 2 through UIHandler.
     */
    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        // Handle authentication completion
        val msg = Message()
        msg.what = 2
        msg.obj = platform
        UIHandler.sendMessage(msg, this)
    }

    /**
     * Only a missing WeChat client posts a message; other errors post nothing here.
     */
    override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
        // Handle authentication error
        if (throwable is WechatClientNotExistException) {
            // Wechat client not exist
            UIHandler.sendEmptyMessage(1, this)
        }
    }

    override fun onCancel(platform: Platform?, i: Int) {
        // Handle authentication cancel
        if (i == 8)
            UIHandler.sendEmptyMessage(0, this)
    }

    /**
     * The callback receives (finished, success, progress): (true, false, 0) on network failure,
     * (true, true, 100) after the avatar is stored, and (true, false, 100) when decoding or
     * encoding throws. It runs on OkHttp's callback thread, so gateLogin is started from there.
     */
    private fun downloadAvatar(headPortraitUrl: String, callback: ((Boolean, Boolean, Int) -> Unit)?) {
        val httpClient = OkHttpClient()
        val request = Request.Builder()
            .url(headPortraitUrl)
            .build()
        val call = httpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback?.invoke(true, false, 0)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                var out: ByteArrayOutputStream? = null
                try {
                    inputStream = response.body!!.byteStream()
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    out = ByteArrayOutputStream()
                    // PNG is lossless, so Android ignores the quality value of 80.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, out)
                    // The Base64 PNG goes into user.nickImage before the callback, so
                    // thirdPartyLogin can copy it into the stored entity.
                    val imgStr = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
                    //保存成功后发送
                    user?.nickImage = imgStr
                    out.flush()
                    callback?.invoke(true, true, 100)
                } catch (e: Exception) {
                   // A stream that does not decode gives a null bitmap, and the compress call then
                   // throws into this branch.
                   callback?.invoke(true, false, 100)
                } finally {
                    inputStream?.close()
                    out?.close()
                }
            }
        })
    }

    private fun startMainActivity() {
        val intent = Intent(this@NewLoginActivity, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK replaces the whole back stack with MainActivity, so
        // Back from there does not return to login.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this@NewLoginActivity.startActivity(intent)
        this@NewLoginActivity.finish()
    }

}
