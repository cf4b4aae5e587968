/*
 * Shows a smart pen connection-failed notice with a close icon and a retry button; both only
 * dismiss the dialog.
 */
package app.dialog

import android.view.View
import androidx.fragment.app.FragmentManager
import app.base.ViewBindingDialogFragment
import app.binding.DialogSmartPenConnectFailedBinding
import com.zendeza.zytnote.R

class SmartPenConnectFailedDialog : ViewBindingDialogFragment<DialogSmartPenConnectFailedBinding>(),
    View.OnClickListener {

    override fun bindingInflater() = DialogSmartPenConnectFailedBinding::inflate

    override fun initListeners() {
        binding.ivIcon.setOnClickListener(this)
        binding.btnRetry.setOnClickListener(this)
    }

    override fun initView() {
    }

    fun showIn(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The icon is matched by its bound view's id and the retry button by resource id;
            // neither path starts a new connection.
            binding.ivIcon.id, R.id.btnRetry -> dismiss()
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG: String = SmartPenConnectFailedDialog::class.java.simpleName
    }
}
