/*
 * Hosts four bottom-tab fragments in R.id.frame and runs an update check at startup. A radio group
 * change goes to onCheckedChanged, which takes the fragment from a field, from the fragment
 * manager by the tag "fragment_tag<index>", or creates it, and passes it to switchFragment.
 * switchFragment adds it if needed, hides the fragment at currentIndex and shows the target.
 * currentIndex is saved with the instance state and read back in onCreate, so fragments the system
 * re-created stay hidden unless current.
 */
package com.zendeza.zytnote.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import app.account.AccountManager
import app.base.AutoSizeActivity
import app.base.BaseFragment
import app.dialog.AlertDialog
import app.home.ApplicationFragment
import app.home.MallFragment
import app.home.MeFragment
import app.home.NoteHomeFragment
import app.network.ApiClient
import app.network.subscribeWithError
import app.share.StatusBarUtils
import app.util.DensityUtils
import app.util.RomUtils
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.user.CommonWebviewActivity
import java.util.HashMap
import java.util.Locale

class MainActivity : AutoSizeActivity(), RadioGroup.OnCheckedChangeListener {
    private var noteHomeFragment: NoteHomeFragment? = null
    private var applicationFragment:ApplicationFragment? = null
    private var mallFragment:MallFragment? = null
    private var me: MeFragment? = null

    private val viewCache = mutableMapOf<Int, View?>()

    private fun checkForUpdate() {
        // The language comes from the "lauType" preference, falling back to the device language.
        // It is sent as appType, such as "android_en", and only "zh" selects the CN notice text.
        val sp = getSharedPreferences("app_language", Context.MODE_PRIVATE)
        val language = sp.getString("lauType", Locale.getDefault().language)

        val params = HashMap<String, String?>()
        val versionName = RomUtils.getAppVersionName(this)

        params["appVersion"] = versionName
        params["appType"] = "android_$language"
        params["appChannel"] = "0"
        params["uId"] = AccountManager.getUid()

        val call = ApiClient.getInstance().validateVersion(params)
        call.subscribeWithError({ model ->
            if (model.isSuccess) {
                val versionBean = model.result

                val reviewStatus = versionBean.status

                // A qCode of "1" deletes the current user's rows from the server queue table.
                if (versionBean.qCode == "1"){

                    val db = RoomAiWriterDatabase.getInstance(application)
                    db.serverQueueDao().deleteByUserId(AccountManager.getUid())
                }
                // A status of "2" shows a dialog with only the update button, and the dialog
                // cannot be dismissed with back or an outside touch.
                if (reviewStatus == "2") {
                    val dialog = AlertDialog.AlertDialogBuilder(this@MainActivity)
                            .setMessageRes(R.string.check_new_verison)
                            .setContent(if ("zh" == language) versionBean.noticeCN else versionBean.noticeEN)
                            .setLeftHidden(true)
                            .setRightButton(R.string.updata) { _, which ->
                                if (which == 1) {

                                    CommonWebviewActivity.start(this@MainActivity, versionBean.link, getString(R.string.updata))

                                }
                            }
                            .create()
                    dialog.show()
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                }
            }
        }, { })
    }

    private fun setTabIcon(@IdRes radioId: Int, @DrawableRes iconId: Int) {
        val radioButton = findViewById<RadioButton>(radioId)
        val drawable = resources.getDrawable(iconId)
        // The icon is a 20 dp square, drawn above the tab text.
        val padding = DensityUtils.dpToPx(this, 20f)
        drawable.setBounds(0, 0, padding, padding)
        radioButton.setCompoundDrawables(null, drawable, null, null)
    }


    private fun setStatusBarStyle() {
        // The light status bar flag needs API 23, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 23) {
            // 状态栏字体、图标为黑色
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            StatusBarUtils.setStatusBarColor(this, R.color.white)
        }
    }

    private fun initView() {
        (getCachedView(R.id.radioGroup) as RadioGroup).setOnCheckedChangeListener(this)
        setTabIcon(R.id.radioButtonNote, R.drawable.bottombar_home)
        setTabIcon(R.id.radioButtonApplication, R.drawable.bottombar_application)
        setTabIcon(R.id.radioButtonMall, R.drawable.bottombar_mall)
        setTabIcon(R.id.radioButtonMe, R.drawable.bottombar_mime)

    }

    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }

        return view
    }

    /**
     * -1 means no tab has been shown yet, so switchFragment has nothing to hide.
     */
    private var currentIndex = -1

    fun switchFragment(targetFragment: Fragment) {
        // Each fragment type maps to a fixed tab index; any other type falls back to 0.
        val index = when (targetFragment) {
            is NoteHomeFragment -> 0
            is ApplicationFragment -> 1
            is MallFragment -> 2
            is MeFragment -> 3
            else -> 0
        }

        @SuppressLint("CommitTransaction")
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val tag = "fragment_tag" + index
        // The tag comes from the index, which lets onCheckedChanged and the restore code find the
        // fragment again after the activity is re-created.
        if (!targetFragment.isAdded) {
            fragmentTransaction.add(R.id.frame, targetFragment, tag)
        }

        if (-1 != currentIndex) {
            val fragment = supportFragmentManager.findFragmentByTag("fragment_tag" + currentIndex)

            fragmentTransaction.hide(fragment!!)
        }

        fragmentTransaction.show(targetFragment)
        fragmentTransaction.commit()

        // Recorded after commit, so the next switch hides this fragment.
        currentIndex = index
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        val fragment: BaseFragment

        when (checkedId) {
            R.id.radioButtonNote -> {
                if (noteHomeFragment == null)
                    // After re-creation the field is null, so the re-created fragment is taken by
                    // tag before a new one is made; the same order holds for each tab.
                    noteHomeFragment = supportFragmentManager.findFragmentByTag("fragment_tag0") as? NoteHomeFragment ?: NoteHomeFragment()
                fragment = noteHomeFragment!!
            }
            R.id.radioButtonApplication->{
                if (applicationFragment == null)
                    applicationFragment = supportFragmentManager.findFragmentByTag("fragment_tag1") as? ApplicationFragment ?: ApplicationFragment()
                fragment = applicationFragment!!
            }
            R.id.radioButtonMall->{
                if (mallFragment == null)
                    mallFragment = supportFragmentManager.findFragmentByTag("fragment_tag2") as? MallFragment ?: MallFragment()
                fragment = mallFragment!!
            }
            R.id.radioButtonMe -> {
                if (me == null)
                    me = supportFragmentManager.findFragmentByTag("fragment_tag3") as? MeFragment ?: MeFragment()
                fragment = me!!
            }
            else -> return
        }

        switchFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarStyle()
        setContentView(R.layout.activity_main_new)

        MyApplication.instance.requestOssConfig(null)

        checkForUpdate()


        initView()

        // With saved state the fragment manager re-creates the fragments itself, so only the index
        // is read back, and tagged fragments 0 and 1 are hidden unless current; nothing new is
        // added.
        if (savedInstanceState != null) {

            currentIndex = savedInstanceState.getInt(BUNDLE_CACHE_INDEX_KEY, currentIndex)
            val fragmentTransaction = supportFragmentManager.beginTransaction()

            (0..1).forEach {
                val fragment = supportFragmentManager.findFragmentByTag("fragment_tag$it")
                if (fragment != null && currentIndex != it)
                    fragmentTransaction.hide(fragment)
            }
            fragmentTransaction.commit()
        } else {
            // On a fresh start the note tab is shown first, which sets currentIndex to 0.
            if (noteHomeFragment == null) {
                noteHomeFragment = NoteHomeFragment()
                switchFragment(noteHomeFragment!!)
            }
        }

    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // The index is stored before the superclass saves its own state.
        outState.putInt(BUNDLE_CACHE_INDEX_KEY, currentIndex)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val BUNDLE_CACHE_INDEX_KEY = "bundle_cache_index_key"
    }
}
