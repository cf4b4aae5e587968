/*
 * Base dialog fragment that inflates its view binding in onCreateView, drops it in onDestroyView,
 * and after onViewCreated centers the window and runs initView, initData and initListeners. show
 * adds the fragment through its own transaction only when it is not already added, after setting
 * DialogFragment's private show flags by reflection. dismiss likewise acts only on an added
 * fragment. The binding getter throws outside the view's lifetime.
 */
package app.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlin.Function3
import com.zendeza.zytnote.R
import androidx.viewbinding.ViewBinding

abstract class ViewBindingDialogFragment<VB : ViewBinding> : DialogFragment() {

    private var _binding: VB? = null
    private var themeResId = R.style.Theme_Dialog_Fragment_Default

    protected abstract fun bindingInflater(): Function3<LayoutInflater, ViewGroup?, Boolean, VB>

    /**
     * Non-null view of _binding; reading it before onCreateView or after onDestroyView throws
     * NullPointerException.
     */
    val binding: VB
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is created, so that STYLE_NO_TITLE and
        // themeResId take effect.
        setStyle(STYLE_NO_TITLE, themeResId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false, so the inflated root is returned here instead of being added to
        // the container.
        _binding = bindingInflater().invoke(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the binding does not outlive the view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setWindowGravity(Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL)
        initView()
        initData()
        initListeners()
    }

    protected open fun initListeners() = Unit

    protected abstract fun initView()
    protected open fun initData() = Unit

    override fun dismiss() {
        // Dismissing a fragment that is not added is skipped. State loss is allowed, as in show,
        // so a stopped host, whose dialog is hidden, can dismiss it too.
        if (isAdded) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {

        // A second show on an already added fragment returns without starting a second
        // transaction.
        if (isAdded) {
            return
        }
        showAsTransaction(manager, tag)
    }

    fun isShowing() = dialog?.isShowing ?: false

    // Sets DialogFragment's private show state by reflection, then adds the fragment itself.
    private fun showAsTransaction(manager: FragmentManager, tag: String?) {
        try {
            val mDismissed =
                DialogFragment::class.java.getDeclaredField("mDismissed")
            mDismissed.isAccessible = true
            // Each flag is set in its own try, so a missing field only prints a stack trace, and
            // the other flag and the transaction still go ahead.
            mDismissed[this] = false

        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val mShownByMe =
                DialogFragment::class.java.getDeclaredField("mShownByMe")
            mShownByMe.isAccessible = true
            mShownByMe[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        manager.beginTransaction().also { ft ->
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    protected fun setWindowGravity(gravity: Int) {
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = gravity
        window?.attributes = layoutParams
    }
}
