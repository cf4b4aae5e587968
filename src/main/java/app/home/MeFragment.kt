/*
 * Wires each row of fragment_me to open one activity, driven by the ROWS table. initListener, run
 * by BaseFragment after the view exists, walks the pairs and starts the paired activity on a
 * click, with no extras.
 */
package app.home

import android.content.Intent
import android.view.View
import app.base.BaseFragment
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.MyTemplateActivity
import com.zendeza.zytnote.activity.OfflineDataActivity
import com.zendeza.zytnote.activity.SetDefaultToEmailActivity
import com.zendeza.zytnote.user.BindEmailActivity
import com.zendeza.zytnote.user.MyDeviceListActivity
import com.zendeza.zytnote.user.setting.LabelActivity
import com.zendeza.zytnote.user.setting.RecognizeLanguageActivity
import com.zendeza.zytnote.user.setting.SmartPenEditActivity
import com.zendeza.zytnote.user.setting.SystemSetActivity

/**
 * MainActivity's Me tab: one row per account, pen and settings screen.
 */
class MeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_me

    override fun initListener() {
        // Every id in ROWS must be in fragment_me; findViewById returns null for a missing one,
        // and the call on it then throws.
        ROWS.forEach { (id, screen) ->
            requireView().findViewById<View>(id).setOnClickListener { startActivity(Intent(requireContext(), screen)) }
        }
    }

    companion object {
        /**
         * Pairs of a row's view id and the activity it opens; a new row needs only a pair here and
         * its view in the layout.
         */
        private val ROWS = listOf(
            R.id.layout_my_pen to MyDeviceListActivity::class.java,
            R.id.layout_pen_setting to SmartPenEditActivity::class.java,
            R.id.layout_offline_data to OfflineDataActivity::class.java,
            R.id.layout_label to LabelActivity::class.java,
            R.id.layout_template to MyTemplateActivity::class.java,
            R.id.layout_language to RecognizeLanguageActivity::class.java,
            R.id.layout_bind_email to BindEmailActivity::class.java,
            R.id.layout_share_email to SetDefaultToEmailActivity::class.java,
            R.id.layout_setting to SystemSetActivity::class.java
        )
    }
}
