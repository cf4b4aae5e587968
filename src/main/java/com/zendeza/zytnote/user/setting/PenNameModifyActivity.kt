/*
 * Lets the user type a new name for the pen that PenManager reports as connected. On "complete",
 * the trimmed name is written to the pen's row, keyed by MAC address, and a row is created if none
 * exists. The name is then copied into the live pen info and the screen closes. With no pen
 * connected, the screen shows a toast and closes at once.
 */
package com.zendeza.zytnote.user.setting

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.pen.PenManager
import app.util.ToastUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.PenEntity

/**
 * Renames the connected pen. The name is kept per MAC address in the pen table, where
 * PenDaoUtils.getPenName finds it each time the pen connects.
 */
class PenNameModifyActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_pen_name_modify)
        super.onCreate(savedInstanceState)
        val penInfo = PenManager.getInstance().getPenInfo()
        if (penInfo == null) {
            ToastUtils.show(this, getString(R.string.pls_connect_pen))
            finish()
            // finish() does not end onCreate, so the return keeps the code below from using a null
            // penInfo.
            return
        }
        val nameView = findViewById<EditText>(R.id.ed_pen_name)
        nameView.setText(penInfo.name)
        // Puts the cursor after the prefilled name so typing continues at its end.
        nameView.setSelection(nameView.text.length)
        findViewById<TextView>(R.id.complete).setOnClickListener {
            // Trimming first means a name of spaces alone, such as "   ", becomes "" and is
            // refused.
            val name = nameView.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.show(this, getString(R.string.pen_name_not_null))
                return@setOnClickListener
            }
            val penDao = RoomAiWriterDatabase.getInstance(this).penDao()
            val pen = penDao.getPenByMacAddress(penInfo.macAddress)
            if (pen == null) {
                penDao.insert(PenEntity().apply {
                    // A new row uses the MAC address both as its id and as its address.
                    penId = penInfo.macAddress
                    macAddress = penInfo.macAddress
                    this.name = name
                })
            } else {
                pen.name = name
                penDao.update(pen)
            }
            // The in-memory pen info held by PenManager is changed too, not only the table.
            penInfo.name = name
            ToastUtils.show(this, getString(R.string.save_succeed))
            finish()
        }
    }
}
