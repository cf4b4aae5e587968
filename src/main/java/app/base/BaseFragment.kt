package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the home tabs: inflates getLayoutId(), then runs the hooks in this order once the view
 * exists: initView, initRecyclerView, initData, loadTemplates, initListener, initListeners.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRecyclerView()
        initData()
        loadTemplates()
        initListener()
        initListeners()
    }

    protected open fun initView() {}
    protected open fun initRecyclerView() {}
    protected open fun initData() {}
    protected open fun loadTemplates() {}
    protected open fun initListener() {}
    protected open fun initListeners() {}
}
