/*
 * Lists smart pens found by a scan and lets the user pick one to link and connect. initListeners
 * wires the clicks, attaches the list and starts PenScanner with penListener; each found pen is
 * added to the list unless its MAC address is already there. Tapping a row makes it the only
 * selected pen and records selectedIndex. The connect button sends that pen to ApiClient.linkPen
 * and then calls PenManager.connect. The pens list is shared with the adapter by reference, and
 * scanning stops in onDestroyView.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.AccountManager
import app.adapter.BaseItemAdapter
import app.adapter.BaseRecyclerAdapter
import app.adapter.RecyclerViewHolder
import app.base.ViewBindingDialogFragment
import app.binding.DialogSmartPenConnectBinding
import app.network.ApiClient
import app.network.subscribeWithError
import app.pen.PenManager
import app.pen.PenScanner
import app.util.ToastUtils
import com.zendeza.lib.pen.model.PenInfo
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.LoadingDialog

class SmartPenConnectDialog : ViewBindingDialogFragment<DialogSmartPenConnectBinding>(),
    View.OnClickListener {
    /**
     * Backing list of the adapter; every change here must be followed by the matching notify call.
     */
    private val pens = ArrayList<PenInfo>()
    /**
     * Lazy because requireContext needs the fragment attached; it is first used in initListeners.
     */
    private val adapter by lazy {
        PenListAdapter(
            requireContext(),
            pens
        )
    }
    /**
     * Minus one means nothing is chosen yet, and the connect button then only shows a toast.
     */
    private var selectedIndex = -1
    private val penListener: PenScanner.ScanCallback2 = object : PenScanner.ScanCallback2 {
        override fun onPenFound(pen: PenInfo) {
            // Results are dropped once the fragment is detached or has no activity.
            if (isDetached) {
                return
            }
            activity?.run {
                // Duplicates are matched by MAC address: a pen reported twice keeps a single row,
                // the first one found.
                if (pens.none { pen.macAddress == it.macAddress }) {
                    pens.add(pen)
                    // The pen was just appended, so its position is the last index.
                    adapter.notifyItemInserted(pens.size - 1)
                }
            }
        }

        override fun onScanFinished() {
        }
    }

    override fun initListeners() {
        binding.ivSmartPen.setOnClickListener(this)
        binding.btnConnectSmartPen.setOnClickListener(this)

        // keep only the clicked pen selected
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                holder: RecyclerViewHolder?,
                position: Int
            ) {
                // This handler keeps at most one pen selected, so the loop stops at the first
                // selected one it clears.
                for (i in pens.indices) {
                    if (pens[i].selected) {
                        pens[i].selected = false
                        adapter.notifyItemChanged(i)
                        break
                    }
                }

                // Tapping the already selected row clears it in the loop and then selects it
                // again, so it stays selected.
                val pen = pens[position]
                pen.selected = true
                selectedIndex = position
                adapter.notifyItemChanged(selectedIndex)
            }

            override fun onItemLongClick(
                view: View?,
                holder: RecyclerViewHolder?,
                position: Int
            ): Boolean {
                return false
            }
        })

        binding.rvSmartPen.layoutManager = LinearLayoutManager(context)
        binding.rvSmartPen.adapter = adapter

        // In this class, stopScan is called from the ivSmartPen click and from onDestroyView.
        if (activity != null) {
            PenScanner.getInstance().startScan(penListener)
        }
    }

    override fun bindingInflater() = DialogSmartPenConnectBinding::inflate

    override fun initView() {
    }

    override fun initData() {
    }

    fun showIn(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnConnectSmartPen -> if (selectedIndex < 0) {
                ToastUtils.showToast(requireContext(),
                    getString(R.string.smart_pen_select_none_tip)
                )
            } else {
                val pen = pens[selectedIndex]
                // The loading dialog is dismissed in both the result and the error callback.
                LoadingDialog.showDialog(requireContext(), 0, null)
                ApiClient.getInstance().linkPen(
                    AccountManager.getUid(),
                    AccountManager.getAccessToken(),
                    pen.macAddress,
                    pen.name
                )
                    .subscribeWithError({
                        LoadingDialog.dismissCurrent()
                        // A response that is not successful leaves the pen unconnected.
                        if (it.isSuccess()) {
                            PenManager.getInstance().connect(
                                pen.name,
                                pen.macAddress,
                                pen.penType
                            )
                        }
                    }, {
                        LoadingDialog.dismissCurrent()
                        // On a request error the pen is still connected locally.
                        PenManager.getInstance().connect(pen.name, pen.macAddress, pen.penType)
                    })
            }
            R.id.ivIcon -> {
                PenScanner.getInstance().stopScan()
                dismiss()
            }
            else -> {}
        }
    }

    /**
     * Receives the dialog's own pens list, so it shows whatever the scan callback has added.
     */
    class PenListAdapter(context: Context, list: List<PenInfo>) :
        BaseItemAdapter<PenInfo>(
            context,
            R.layout.item_dialog_smart_pen_connect,
            list
        ) {
        override fun bindItem(
            holder: RecyclerViewHolder,
            item: PenInfo,
            position: Int
        ) {
            val tvPenMac: TextView = holder.getView<AppCompatTextView>(R.id.tvSmartPenMac).apply {
                text = "MAC:" + item.macAddress
                isSelected = true
            }

            // Row background and checkbox image both follow item.selected, so notifyItemChanged
            // after changing the flag redraws both.
            holder.getView<AppCompatImageView>(R.id.ivSmartPenSelect).apply {
                if (item.selected) {
                    holder.setBackgroundRes(R.id.ll_item_root, R.drawable.shape_smart_pen_connect_list_selected)
                    setImageResource(R.drawable.ic_user_login_checkbox_checked)
                } else {
                    holder.setBackgroundRes(R.id.ll_item_root, R.color.transplant)
                    setImageResource(R.drawable.ic_user_login_checkbox_normal)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Stops the scan before the view goes away so onPenFound stops adding rows to this list.
        PenScanner.getInstance().stopScan()
        super.onDestroyView()
    }

    companion object {
        private val TAG = SmartPenConnectDialog::class.java.simpleName
    }
}
