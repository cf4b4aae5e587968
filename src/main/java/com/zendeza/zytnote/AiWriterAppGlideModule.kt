/*
 * Declares an empty Glide application module that keeps Glide's default configuration.
 */
package com.zendeza.zytnote

import com.bumptech.glide.module.AppGlideModule

class AiWriterAppGlideModule : AppGlideModule()
