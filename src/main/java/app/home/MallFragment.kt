/*
 * Fragment that only supplies its layout resource to BaseFragment, with empty lifecycle hooks.
 */
package app.home

import app.base.BaseFragment
import com.zendeza.zytnote.R

class MallFragment  :BaseFragment(){

    override fun getLayoutId(): Int {
        return R.layout.fragment_mall
    }

    override fun initData() {
    }

    override fun initView() {

    }

    override fun initListener() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
