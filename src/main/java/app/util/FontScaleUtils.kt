/*
 * Builds contexts or resources whose configuration carries a requested font scale.
 */
package app.util

import android.content.Context
import android.content.res.Resources

/**
 * 字体大小设置
 */
object FontScaleUtils {

    fun withFontScale(context: Context, fontScale: Float): Context {
        val config = context.resources.configuration
        // Sets fontScale on the context's resource configuration, then derives a new context from
        // that configuration.
        config.fontScale = fontScale
        return context.createConfigurationContext(config)
    }

    fun resourcesWithFontScale(context: Context, base: Resources, fontScale: Float): Resources {
        val config = base.configuration
        // Builds a new context only when the scale differs. For example, a base scale of 1.0 with
        // 1.0 requested returns base itself.
        return if (config.fontScale != fontScale) {
            config.fontScale = fontScale
            context.createConfigurationContext(config).resources
        } else {
            base
        }
    }
}
