/*
 * Lists the signed-in user's pens and lets each one be bound, unbound or deleted through
 * ApiClient, sending the account's uid and access token with every request. penList is the single
 * list shared with PenListAdapter, so each successful response changes it in place and then calls
 * notifyDataSetChanged. Adapter callbacks send actions "0" and "1" to the bind toggle and "-1" to
 * deletion. A toolbar menu item flips manageMode, which is passed to the adapter and redraws the
 * menu. A tip layout appears after loading when any pen has status "0" and hides when its icon is
 * tapped.
 */
package com.zendeza.zytnote.user

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.adapter.PenListAdapter
import app.dialog.CommonDialog
import app.dialog.DeviceUnlockDialog
import app.network.ApiClient
import app.network.subscribe
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.model.jbean.PenListBean

class MyDeviceListActivity : ToolbarActivity() {
    private var manageMode = false
    private var penList: MutableList<PenListBean.Pen> = mutableListOf()
    private lateinit var myDeviceAdapter: PenListAdapter

    /**
     * 绑定/解绑 笔
     */
    private fun togglePenBinding(pen: PenListBean.Pen) {
        // Status "0" means unbound here, so the request asks for 1 (bind), and any other status
        // asks for 0 (unbind). Binding is sent at once, while unbinding waits for the dialog's
        // right button.
        val newStatus = if (pen.status == "0") 1 else 0
        if (pen.status == "0") {
            bindPen2(pen, newStatus)
        } else {
            CommonDialog.Builder()
                .setTitle(getString(R.string.unbind_pen))
                .setMessage(getString(R.string.unbind_pen_tip))
                .setLeftButton(getString(R.string.unbind_pen_left)) { dp -> dp.dismiss() }
                .setRightButton(getString(R.string.unbind_pen_right)) { dp ->
                    bindPen2(pen, newStatus)
                    dp.dismiss()
                }
                .create()
                .showIn(supportFragmentManager)
        }
    }

    private fun bindPen2(pen: PenListBean.Pen, newStatus: Int) {
        subscribe(
            ApiClient.getInstance().bindPen(AccountManager.getUid(),
            AccountManager.getAccessToken(), pen.macCode, pen.macName, newStatus)
        ) {
            if (it.isSuccess) {
                // pen.status still holds its value from before the request, so "0" here means this
                // call bound the pen. The local status is flipped only on success, so a failed
                // request leaves the list as it was.
                val boundStatus = pen.status == "0"
                if (boundStatus) {
                    DeviceUnlockDialog.DeviceUnlockBuilder(this)
                        .setTitle(R.string.binded)
                        .setName(pen.macName)
                        .setMacAddress(pen.macCode)
                        .show()
                    pen.status = "1"
                } else {
                    DeviceUnlockDialog.DeviceUnlockBuilder(this)
                        .setTitle(R.string.already_unbind)
                        .setName(pen.macName)
                        .setMacAddress(pen.macCode)
                        .show()
                    pen.status = "0"
                }
                myDeviceAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun deletePen2(pen: PenListBean.Pen) {
        subscribe(
            ApiClient.getInstance().deletePen(AccountManager.getUid(), AccountManager.getAccessToken(), pen.id)
        ) { if (it.isSuccess) {
            // Removes the same object the adapter was given, so its row disappears on the refresh
            // below.
            penList.remove(pen)
            myDeviceAdapter.notifyDataSetChanged()
        } }
    }

    private fun loadPenList() {
        subscribe(
            ApiClient.getInstance().getPenList(AccountManager.getUid(), AccountManager.getAccessToken())
        ) {
            if(it.isSuccess) {
                // Clears and refills the list the adapter already holds instead of assigning a new
                // list, which the adapter would not see.
                penList.clear()
                penList.addAll(it.result.penList)
                myDeviceAdapter.notifyDataSetChanged()
                // Show the tip as soon as one pen is not bound
                for (pen in penList) {
                    if (pen.status == "0") {
                        val llTip = getCachedView(R.id.ll_pen_tip) as LinearLayout
                        llTip.visibility = View.VISIBLE
                        // Leaves the response lambda at the first unbound pen, since one match is
                        // enough to show the tip.
                        return@subscribe
                    }
                }
            }
        }
    }

    private fun hideBindTip(view: View) {
        val llTip = getCachedView(R.id.ll_pen_tip) as LinearLayout
        llTip.visibility = View.GONE
    }

    /**
     * Maps view ids to views already found, so repeated lookups skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    fun getCachedView(id: Int): View? {
        // A null result is not stored, so an id with no matching view is searched again on every
        // call.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_my_device)
        super.onCreate(savedInstanceState)
        val rvDevice = getCachedView(R.id.rv_device) as RecyclerView
        rvDevice.layoutManager = LinearLayoutManager(this)
        // The lambda receives the pen and an action string, and any action other than "0", "1" or
        // "-1" does nothing.
        myDeviceAdapter = PenListAdapter(this, penList){ it, action ->
            when (action) {
                "0", "1" -> {
                    togglePenBinding(it)
                }

                "-1" -> {
                    deletePen2(it)
                }
            }
        }
        rvDevice.adapter = myDeviceAdapter
        (getCachedView(R.id.iv_pen_tip) as AppCompatImageView).setOnClickListener {
            hideBindTip(it)
        }
        // Runs after the adapter is attached, so the first response has an adapter to notify.
        loadPenList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pen_manager, menu)
        val item = menu.findItem(R.id.menu_pen_manager)
        // In manage mode the first item gets the done-editing title and colorD60024, and otherwise
        // the manage title and color323232. The chosen color is then spanned over the title of the
        // item found by id.
        val color = if (manageMode) {
            menu.getItem(0).setTitle(R.string.menu_edit_complite)
            resources.getColor(R.color.colorD60024)
        } else {
            menu.getItem(0).setTitle(R.string.manager)
            resources.getColor(R.color.color323232)
        }
        val spannableString = SpannableString(item.title)
        spannableString.setSpan(ForegroundColorSpan(color), 0, spannableString.length, 0)
        item.title = spannableString
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_pen_manager -> {
                // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which
                // reads the new manageMode for the title and color.
                manageMode = !manageMode
                myDeviceAdapter.setShowStatus(manageMode)
                invalidateOptionsMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
