/*
 * Shows a dialog with a title, a name and a MAC address, built through DeviceUnlockBuilder. The
 * builder only collects values; create() makes the dialog and fills its text views at once. show()
 * does the same, displays the dialog and schedules it to be dismissed after a delay by a one-off
 * Timer.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.zendeza.zytnote.R
import java.util.Timer
import java.util.TimerTask

class DeviceUnlockDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_device_unlock
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun onClick(v: View?) {

    }

    class DeviceUnlockBuilder(private val context: Context) {
        private var title: CharSequence? = null
        private var name: String? = null
        private var macAddress: String? = null

        /**
         * Resource ids of zero or below are ignored, so the title stays null and the view shows no
         * text.
         */
        fun setTitle(@StringRes title: Int): DeviceUnlockBuilder {
            if (title > 0) {
                this.title = context.getString(title)
            }
            return this
        }

        fun setName(name: String): DeviceUnlockBuilder {
            this.name = name
            return this
        }

        fun setMacAddress(macAddress: String?): DeviceUnlockBuilder {
            this.macAddress = macAddress
            return this
        }

        /**
         * Runs inside create(), before the dialog is shown, so the text views are filled before
         * display.
         */
        private fun bindViews(dialog: DeviceUnlockDialog) {
            val tvTitle = dialog.findViewById<TextView>(cn.smssdk.gui.R.id.tv_title)
            val tvName = dialog.findViewById<TextView>(cn.smssdk.gui.R.id.tv_name)
            val tvMacAddress = dialog.findViewById<TextView>(R.id.tv_mac_address)
            tvTitle.text = title
            tvName.text = name
            tvMacAddress.text = macAddress
        }

        fun create(): DeviceUnlockDialog {
            val dialog = DeviceUnlockDialog(context)
            bindViews(dialog)
            return dialog
        }

        /***
         * 显示提示框, 两秒后自动消失
         * @return The dialog
         */
        fun show(): DeviceUnlockDialog {
            val dialog = create()
            dialog.show()
            // Each show() makes its own Timer; the task dismisses the dialog after 2000 ms and
            // then cancels the timer, so it runs once.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    DismissTask(dialog).run()
                    timer.cancel()
                }
            }, 2000)
            return dialog
        }

        /**
         * Used only by calling run() directly from the scheduled task, not by scheduling it
         * itself.
         */
        private class DismissTask(private val dialog: DeviceUnlockDialog) : TimerTask() {
            override fun run() {
                dialog.dismiss()
            }
        }
    }
}
