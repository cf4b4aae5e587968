/*
 * Base activity that applies FontScaleUtils with autoSizeScale both to the attached context and to
 * every getResources result. In onCreate it then inflates the view binding and calls initView,
 * initData and initListeners in that order.
 */
package app.base

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import kotlin.Function1
import app.util.FontScaleUtils
import androidx.viewbinding.ViewBinding

abstract class ViewBindingActivity<VB : ViewBinding> : AutoSizeActivity() {

    private var autoSizeScale: Float = 1f

    lateinit var binding: VB

    protected abstract val bindingInflater: Function1<LayoutInflater, VB>

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let { FontScaleUtils.withFontScale(it, autoSizeScale) })
    }

    override fun getResources(): Resources {
        val base = super.getResources()
        return FontScaleUtils.resourcesWithFontScale(this, base, autoSizeScale)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set before setContentView and the init hooks, which may read it; reading
        // it earlier throws UninitializedPropertyAccessException.
        binding = bindingInflater.invoke(layoutInflater)
        setContentView(binding.root)
        initView()
        initData()
        initListeners()
    }

    protected abstract fun initView()
    protected abstract fun initData()
    protected abstract fun initListeners()

}
