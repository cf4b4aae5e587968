/*
 * Wraps the incoming base context so that the configuration read from it at attach time is forced
 * onto any later override configuration. The nested wrapper copies that captured configuration
 * into each config passed to applyOverrideConfiguration before passing it on.
 */
package app.base

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import me.jessyan.autosize.internal.CancelAdapt
import app.util.AppUtils

open class AutoSizeActivity : AppCompatActivity(), CancelAdapt {

    override fun attachBaseContext(newBase: Context?) {
        // newBase is asserted non-null here, so a null base throws before any wrapping.
        val context = AppUtils.applyLanguageContext(newBase!!)
        val configuration = context.resources.configuration
        super.attachBaseContext(ConfigurationContextWrapper(context, configuration))
    }

    // Overwrites any override configuration with the configuration captured at attach time.
    class ConfigurationContextWrapper(context: Context?, private val configuration: Configuration) :
        ContextThemeWrapper(context, android.R.style.Theme) {
        @Override
        override fun applyOverrideConfiguration(config: Configuration?) {
            config?.setTo(configuration)
            super.applyOverrideConfiguration(config)
        }

    }
}
