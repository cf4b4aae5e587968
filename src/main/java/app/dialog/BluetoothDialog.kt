package app.dialog

import androidx.fragment.app.FragmentManager
import app.base.ViewBindingDialogFragment
import app.binding.DialogSmartPenConnectedBinding
import app.pen.PenManager
import com.zendeza.zytnote.R

/**
 * Shown for the connected pen: its name, MAC address and battery, and a button that disconnects
 * it (without reconnecting) and closes the dialog.
 */
class BluetoothDialog : ViewBindingDialogFragment<DialogSmartPenConnectedBinding>() {

    override fun bindingInflater() = DialogSmartPenConnectedBinding::inflate

    override fun initView() {
        val info = PenManager.getInstance().getPenInfo()
        binding.tvDialogTitle.text = info?.name
        binding.tvMacAddress.text = "MAC:" + info?.macAddress
        binding.tvBatteryPower.text = getString(R.string.smart_pen_connect_ok_batter_left, "${info?.batteryLevel ?: 0}%")
    }

    override fun initListeners() {
        binding.btnDisconnect.setOnClickListener {
            PenManager.getInstance().setReconnectEnabled(true)
            dismiss()
        }
    }

    fun showIn(manager: FragmentManager) {
        show(manager, BluetoothDialog::class.java.simpleName)
    }
}
