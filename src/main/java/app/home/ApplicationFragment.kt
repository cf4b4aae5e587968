/*
 * Fragment with two tappable images. initView registers the fragment as their click listener, and
 * onClick routes each tap by view id, opening the camera through AppUtils for the scan image.
 */
package app.home

import android.view.View
import app.base.BaseFragment
import app.util.AppUtils
import com.zendeza.zytnote.R
import kotlinx.android.synthetic.main.fragment_application.*

class ApplicationFragment :BaseFragment() ,View.OnClickListener{
    override fun getLayoutId(): Int {
        return R.layout.fragment_application
    }

    override fun initData() {
    }

    override fun initView() {
        img_scan.setOnClickListener(this)
        img_sync_online.setOnClickListener(this)
    }

    override fun initListener() {

    }

    override fun onClick(v: View?) {

        when(v?.id){
            R.id.img_scan -> AppUtils.openCamera(requireActivity(), 0, null, 0)
            R.id.img_sync_online ->{ }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
