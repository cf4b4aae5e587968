/*
 * Sets up the app process: it starts the libraries at launch, settles the stored UI language, and
 * starts or stops the pen service as the app moves between foreground and background. Foreground
 * state comes from a count of started activities kept by the lifecycle callbacks. Pen connection
 * events arrive over RxBus. OSS credentials are fetched into NotePrefs. Logout clears the local
 * Room tables and restarts at the login screen. The companion object gives static access to the
 * instance, a lazily created Engine and synchronized shared pen data. The static instance
 * accessors work only after onCreate has stored this object.
 */
package com.zendeza.zytnote

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import certificate.IinkCertificate
import com.hjq.permissions.XXPermissions
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.evtatec.iink.Engine
import com.zendeza.lib.pen.constants.PenConnectState
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.zytnote.room.PenDaoUtils
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.widget.AppContextHolder
import app.account.AccountManager
import app.account.AppLogger
import app.account.FollowUpFormLayout
import app.account.NotePrefs
import common.isDebugBuild
import connect.PenConnectHandler
import app.download.FileDownloadHelper
import entity.ImageItem
import me.jessyan.autosize.AutoSizeConfig
import app.network.ApiClient
import app.network.subscribeWithError
import org.scilab.forge.jlatexmath.core.AjLatexMath
import app.pen.PenLogger
import app.pen.PenManager
import session.Session
import state.ForegroundState
import app.util.AppUtils
import app.util.PermissionUtils
import app.util.RecordManager
import app.util.ToastUtils
import java.util.Locale

/**
 * 全局的Application
 */
class MyApplication : MultiDexApplication() {
    /**
     * Counts activities that have started but not yet stopped. A change from 0 to 1 marks entering
     * the foreground, and a change from 1 to 0 marks going to the background.
     */
    private var activeActivityCount = 0
    var loginPending = false
    var pageIndex = 0
    var strokeWidth = 0
    var editingNoteId = ""
    var vipUser = false
    var isPenPaired = false
    var mUserIdFromGate = ""
    var ossSecurityToken = ""
    var thumbnail: Bitmap? = null
    var foreground = true
    private var appState = 1
    /**
     * The first entry is the fallback language written when the stored or system language is not
     * in this list.
     */
    private val supportedLanguages = arrayOf("zh", "en", "ja", "fr", "de", "es", "it", "ru")

    override fun onCreate() {
        super.onCreate()
        // Set first so that the companion's instance accessors do not throw while later
        // initializers run.
        currentApplication = this
        AppLogger.setDebugEnabled(isDebug)
        PenLogger.setEnabled(isDebug)
        // Registration lets onConnectStateChanged receive "connect_state" events.
        RxBus.get().register(this)
        NotePrefs.init(this)
        RecordManager.setDebugMode(this, isDebugBuild(this))
        FileDownloadHelper.init(this)
        FollowUpFormLayout.getInstance().buildItems(this)
        AjLatexMath.init(this)
        PenManager.getInstance().initialize(this)
        ToastUtils.init(this)
        // Registered during onCreate so the activity count starts from the first activity.
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        AppContextHolder.appContext = this
        val language = getSharedPreferences("app_language", MODE_PRIVATE)
        // Falls back to the system locale's language when nothing is stored. For example, a device
        // set to "ko" with no stored value gives "ko", which fails the check below, so "zh" is
        // saved.
        val lauType = language.getString("lauType", Locale.getDefault().language)!!
        var contain = false
        // Scans the whole array with no early exit. A single match is enough to set contain.
        for (supportedLanguage in supportedLanguages) {
            if (lauType == supportedLanguage) {
                contain = true
            }
        }
        if (!contain) {
            val defLau = supportedLanguages[0]
            // commit writes synchronously, so the corrected value is on disk before initAppConfig
            // runs.
            getSharedPreferences("app_language", MODE_PRIVATE).edit().putString("lauType", defLau).commit()
        }
        // Runs after the stored language has been normalized to a supported code.
        initAppConfig()
        AutoSizeConfig.getInstance().isExcludeFontScale = true
    }

    /**
     * 初始化程式配置
     */
    fun initAppConfig() {
        AppUtils.applyLanguageContext(this)
    }

    private fun isBluetoothEnabled(): Boolean {
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        // A missing adapter, as on a device without Bluetooth, yields false.
        return adapter?.isEnabled == true
    }

    private fun releasePen() {
        PenManager.getInstance().stopService()
    }

    private val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {
            // Only the first start triggers foreground work. With A started (1), then B started
            // (2), then A stopped (1), the pen service is not restarted or released.
            activeActivityCount++
            if (activeActivityCount == 1) {
                AppLogger.logErrorCaller("running foreground.")
                foreground = true
                startPenService()
            }
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            // Reaching zero means no activity is visible, so the pen service is released until the
            // next first start.
            activeActivityCount--
            if (activeActivityCount == 0) {
                AppLogger.logErrorCaller("running background.")
                foreground = false
                releasePen()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Android calls onTerminate only in emulated processes, so on devices the RxBus registration
     * lasts for the life of the process.
     */
    override fun onTerminate() {
        RxBus.get().unregister(this)
        super.onTerminate()
    }

    @Subscribe(tags = [Tag("connect_state")], thread = EventThread.MAIN_THREAD)
    fun onConnectStateChanged(connectState: PenConnectState) {
        // Only CONNECTED is handled. Every other state is ignored here.
        when (connectState) {
            PenConnectState.CONNECTED -> {
                PenConnectHandler.onPenConnected()
                val penInfo = PenManager.getInstance().getPenInfo()
                if (penInfo != null) {
                    // Replaces the pen's reported name with the name PenDaoUtils returns for that
                    // name and MAC address.
                    penInfo.name = PenDaoUtils.getPenName(this@MyApplication, penInfo.name, penInfo.macAddress)
                }
            }
            else -> {}
        }
    }

    /**
     * The callback may be null. It receives true only after StatusCode 0 and after every
     * credential and path has been saved. It receives false on a nonzero status or a request
     * error.
     */
    fun requestOssConfig(callback: ((Boolean) -> Unit)?) {
        val map = HashMap<String, String>()
        map["uId"] = AccountManager.getUid()
        map["accessToken"] = AccountManager.getAccessToken()
        val observable = ApiClient.getApiService().getOssCredentials(map)
        subscribeWithError(observable, { authCredentials ->
            AppLogger.logError("getOssConfig OssAuthCredentials", authCredentials.toString())
            val statusCode = authCredentials.StatusCode
            // Any nonzero status leaves the previously stored credentials unchanged.
            if (statusCode == 0) {
                val ossPath = authCredentials.OssPath
                NotePrefs.setOssAccessKeyId(authCredentials.AccessKeyId)
                NotePrefs.setOssAccessKeySecret(authCredentials.AccessKeySecret)
                NotePrefs.setOssSecurityToken(authCredentials.SecurityToken)
                NotePrefs.setOssExpiration(authCredentials.Expiration)
                NotePrefs.setOssBucket(ossPath.bucketName)
                NotePrefs.setOssAudioFilePrefix(ossPath.recordPath)
                NotePrefs.setOssDotFilePrefix(ossPath.dotPath)
                NotePrefs.setOssImgFilePrefix(ossPath.imagePath)
                NotePrefs.setOssOriginImgFilePrefix(ossPath.originPath)
                NotePrefs.setOssBgImgFilePrefix(ossPath.newimagePath)
                NotePrefs.setOssFeedbackFilePrefix(ossPath.feedbackPath)
                callback?.invoke(true)
            } else {
                callback?.invoke(false)
            }
        }, { throwable ->
            if (callback != null) {
                callback(false)
            }
            throwable.printStackTrace()
        })
    }

    /**
     * When deleteUserSynced is true, the current user's server queue rows are deleted first, using
     * the uid from AccountManager. After that, the user, pen attribute, note and book tables are
     * emptied whatever the flag says.
     */
    fun logout(deleteUserSynced: Boolean) {
        val database = RoomAiWriterDatabase.getInstance(this)
        if (deleteUserSynced) {
            database.serverQueueDao().deleteByUserId(AccountManager.getUid())
        }
        database.userDao().clearTable()
        database.penAttributeDao().deleteAll()
        database.noteDao().deleteAll()
        database.bookDao().deleteAll()
        val i = Intent(this, NewLoginActivity::class.java)
        // CLEAR_TASK needs NEW_TASK to take effect. Together they finish the existing task so the
        // login screen becomes its only activity. NEW_TASK is also required when starting an
        // activity from an application context.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
    }

    companion object {
        var isDebug = false

        /**
         * The synchronized getter makes concurrent first calls create at most one Engine.
         */
        @get:Synchronized
        var engine: Engine? = null
            get() {
                if (field == null) {
                    try {
                        // If creation throws, the error is logged and null is returned. The field
                        // stays null, so the next access tries again.
                        field = Engine.create(IinkCertificate.getBytes())
                    } catch (e: Exception) {
                        AppLogger.logError("Robin", "Invalid certificate")
                    } finally {
                        // Returning from finally returns the field whether or not creation
                        // succeeded.
                        return field
                    }
                }
                return field
            }
            private set
        private var currentApplication: MyApplication? = null

        var penController: ImageItem? = null
            @Synchronized get
            @Synchronized set

        /**
         * lateinit means reading penDotList before anything assigns it throws
         * UninitializedPropertyAccessException. The same holds for penStrokeList.
         */
        private lateinit var mPenDotList: MutableList<PenDot>
        var penDotList: MutableList<PenDot>
            @Synchronized get() = mPenDotList
            @Synchronized set(penDotList) {
                mPenDotList = penDotList
            }

        private lateinit var mPenStrokeList: List<PenStroke>
        var penStrokeList: List<PenStroke>
            @Synchronized get() = mPenStrokeList
            @Synchronized set(penStrokeList) {
                mPenStrokeList = penStrokeList
            }

        /**
         * Throws NullPointerException if read before onCreate has set currentApplication.
         */
        val instance: MyApplication
            get() = currentApplication!!

        // The call forms that callers use for the same application object and its state.
        @JvmName("currentInstance")
        fun getInstance() = instance
        fun instance() = instance
        fun appContext(): Context = instance
        val context: Context get() = instance
        /**
         * Reads vipUser from the current instance, so it has the same onCreate precondition.
         */
        fun isVip() = instance.vipUser
        fun getNotePic() = penController
    }

    private fun startPenService() {
        // The session state is switched to foreground before the connection attempt. A connection
        // is attempted only when Bluetooth is on and every Bluetooth permission is granted.
        // Otherwise only the session state changes.
        Session.getInstance().current = ForegroundState()
        if (isBluetoothEnabled() && XXPermissions.isGranted(this, PermissionUtils.bluetoothPermissions)) {
            PenManager.getInstance().connectIfReady()
        }
    }
}
