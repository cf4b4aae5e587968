/*
 * Settings screen that shows the installed version, opens agreement, policy and feature pages in a
 * web view, checks for updates, and handles logout and account deletion. On create, click handlers
 * are bound and a version request is sent. The update button reuses that request with a callback
 * that picks between an update dialog and a toast. Account deletion, after a successful server
 * reply, and logout both clear local data and then restart the task at the login screen. These
 * paths share the user id from AccountManager and the Room database instance.
 */
package com.zendeza.zytnote.user.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.account.AccountManager
import app.account.NotePrefs
import app.dialog.CommonDialog
import app.network.ApiClient
import app.network.subscribeWithError
import app.pen.PenManager
import app.popup.ImageOperatePopup
import app.util.ToastUtils
import app.util.AppUtils
import app.util.RomUtils
import com.zendeza.zytnote.NewLoginActivity
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.model.jbean.VersionBean
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.user.CommonWebviewActivity
import com.zendeza.zytnote.widget.LoadingDialog
import kotlinx.android.synthetic.main.activity_system_set.*
import java.util.Locale

class SystemSetActivity : ToolbarActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this layout in place.
        setContentView(R.layout.activity_system_set)
        super.onCreate(savedInstanceState)

        bindClickListeners()
        initVersionInfo()
    }

    private fun initVersionInfo() {
        // Shows the local version name with a "V" prefix, so a name of "2.3.1" is displayed as
        // "V2.3.1".
        tv_version.text = "V" + RomUtils.getAppVersionName(this)
        fetchVersion()
    }

    /**
     * 向服务器获取版本信息
     * [callback] 请求成功时执行，请求异常时不执行
     */
    private fun fetchVersion(callback: ((VersionBean) -> Unit)? = null) {
        // The language comes from the "lauType" entry in the "app_language" preferences, falling
        // back to the device locale; "en" gives an appType of "android_en".
        val laType = getSharedPreferences("app_language", Context.MODE_PRIVATE)
            .getString("lauType", Locale.getDefault().language)
        val inputArg = HashMap<String, String>()
        val appVersionName = RomUtils.getAppVersionName(this)
        inputArg["appVersion"] = appVersionName
        inputArg["appType"] = "android_$laType"
        inputArg["appChannel"] = "0"
        inputArg["uId"] = AccountManager.getUid()
        ApiClient.getInstance().validateVersion(inputArg).subscribeWithError({
            if (it.isSuccess) {
                val version = it.result
                // A qCode of "1" deletes the current user's queued server rows on every successful
                // check, whether it starts from the screen opening or from the update button.
                if ("1" == version.qCode) {
                    RoomAiWriterDatabase.getInstance(this).serverQueueDao()
                        .deleteByUserId(AccountManager.getUid())
                }
                // Status "0" is the same value the update button treats as a newer version, so
                // this view is only visible while an update is offered.
                view.visibility = if (version.status == "0") View.VISIBLE else View.INVISIBLE
                // The callback runs only on a successful response; a failed request just prints
                // the stack trace, so the update button gives no feedback on error.
                callback?.invoke(version)
            }
        }, {
            it.printStackTrace()
        })
    }

    private fun bindClickListeners() {
        img_back.setOnClickListener(this)
        layout_user_agreement.setOnClickListener(this)
        layout_privacy_policy.setOnClickListener(this)
        layout_function_introduce.setOnClickListener(this)
        layout_check_update.setOnClickListener(this)
        layout_logout.setOnClickListener(this)
        layout_delete_account.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.layout_user_agreement -> {
                val url = AppUtils.noteServerUrl + "/yibiji/agree.html"
                CommonWebviewActivity.start(this, url, getString(R.string.user_agreement))
            }

            R.id.layout_privacy_policy -> {
                val url = AppUtils.noteServerUrl + "/yibiji/policy.html"
                CommonWebviewActivity.start(this, url, getString(R.string.xieyi3))
            }

            R.id.layout_function_introduce -> {
                val url = AppUtils.noteServerUrl + "/static/update_contents.html"
                CommonWebviewActivity.start(this, url, getString(R.string.setting_function_introduction))
            }

            R.id.layout_check_update -> {
                // Each tap sends a fresh request, which also repeats the qCode handling and the
                // indicator update above.
                fetchVersion {
                    if (it.status == "0") {
                        showUpdateDialog(it)
                    } else {
                        ToastUtils.show(this, getString(R.string.current_last_version))
                    }
                }
            }

            R.id.layout_delete_account -> {
                showDeleteAccountDialog()
            }

            R.id.layout_logout -> {
                showLogoutPopup()
            }
        }
    }

    private fun showDeleteAccountDialog() {
        CommonDialog.Builder()
            .setMessage(getString(R.string.dialog_delete_account_tips))
            .setLeftButton(getString(R.string.cancel)) { it.dismiss() }
            .setRightButton(getString(R.string.account_delete_right_btn)) {
                it.dismiss()
                deleteAccount()
            }.create()
            .showIn(this.supportFragmentManager)
    }

    private fun deleteAccount() {
        // The loading dialog is dismissed in both the success and error branches, so it never
        // stays on screen after the request ends.
        LoadingDialog.showOnUiThread(this, 0, getString(R.string.account_delete_running))
        val inputArg = HashMap<String, String>()
        inputArg["uId"] = AccountManager.getUid()
        inputArg["accessToken"] = AccountManager.getAccessToken()
        ApiClient.getInstance().deleteUser(inputArg).subscribeWithError(
            {
                LoadingDialog.dismissCurrent()
                // An unsuccessful response only closes the loader; local data stays and the user
                // remains on this screen.
                if (it.isSuccess) {
                    ToastUtils.show(this, getString(R.string.account_delete_succeed))
                    val roomDB = RoomAiWriterDatabase.getInstance(this)
                    // Queue rows are deleted by the uid while AccountManager still returns it,
                    // before the user table is cleared.
                    roomDB.serverQueueDao().deleteByUserId(AccountManager.getUid())
                    roomDB.userDao().clearTable()
                    roomDB.penAttributeDao().deleteAll()
                    roomDB.noteDao().deleteAll()
                    roomDB.bookDao().deleteAll()
                    roomDB.penDao().clearTable()
                    PenManager.getInstance().setReconnectEnabled(true)
                    NotePrefs.clearCache()
                    goToLogin()
                }
            },
            {
                LoadingDialog.dismissCurrent()
                it.printStackTrace()
            }
        )
    }

    private fun showLogoutPopup() {
        // Only a callback type of 1 dismisses the popup, clears cached data and goes to login;
        // other types leave everything unchanged.
        ImageOperatePopup(this@SystemSetActivity, 1) { popup, type ->
            if (type == 1) {
                popup.dismiss()
                AppUtils.clearAllCache(RoomAiWriterDatabase.getInstance(this), false)
                goToLogin()
            }
        }.showAtLocation(layout_logout, Gravity.START, 0, 0)
    }

    private fun goToLogin() {
        Intent(this, NewLoginActivity::class.java)
            .apply {
                // Assigning flags replaces any existing ones; CLEAR_TASK works only together with
                // NEW_TASK, and the pair empties the back stack so Back from login cannot return
                // here.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            .let { startActivity(it) }
        finish()
    }

    private fun showUpdateDialog(versionBean: VersionBean) {
        CommonDialog.Builder().setTitle(getString(R.string.check_new_verison))
            .setMessage(versionBean.noticeCN)
            .setLeftButton(getString(R.string.cancel)) {
                it.dismiss()
            }
            .setRightButton(getString(R.string.updata)) {
                // The dialog closes before the server-supplied link opens in the web view, using
                // the update label as the page title.
                it.dismiss()
                CommonWebviewActivity.start(
                    this,
                    versionBean.link,
                    this.getString(R.string.updata)
                )
            }.create().showIn(supportFragmentManager)
    }
}
