/*
 * Settings screen for the smart pen that routes row taps to the pen attribute, device list and pen
 * name screens, and closes on the back icon. The pen info is read from PenManager once when the
 * screen is created and only decides whether the name screen may open; without it, a toast asks
 * the user to connect a pen.
 */
package com.zendeza.zytnote.user.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import app.pen.PenManager
import app.util.ToastUtils
import com.zendeza.lib.pen.model.PenInfo
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.user.MyDeviceListActivity

class SmartPenEditActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Stays null when PenManager returns none, and is not refreshed after onCreate.
     */
    private var penInfo: PenInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.setting_pen_edit)
        super.onCreate(savedInstanceState)

        initView()
        loadData()
    }

    private fun loadData() {
        penInfo = PenManager.getInstance().getPenInfo()
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_smart_pen_name).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_pen_attribute).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_my_smart_pen).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.layout_pen_attribute -> {
                val intent = Intent(this, PenAttributeActivity::class.java)
                startActivity(intent)
            }

            R.id.layout_my_smart_pen -> {
                val intent = Intent(this, MyDeviceListActivity::class.java)
                startActivity(intent)
            }

            R.id.layout_smart_pen_name -> {
                // Only the presence of penInfo is checked; the intent carries no pen data to the
                // name screen.
                penInfo?.let {
                    val intent = Intent(this, PenNameModifyActivity::class.java)
                    startActivity(intent)
                } ?: ToastUtils.show(this, getString(R.string.pls_connect_pen))
            }
        }
    }
}
