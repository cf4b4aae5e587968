/*
 * Pairs a cache status with its NoteCacheModel, plus an optional bitmap, end and last flags, and a
 * completion callback.
 */
package com.zendeza.lib.pen.cache

import android.graphics.Bitmap

/**
 * 笔迹数据的缓存状态
 *
 * @param cacheData 笔迹数据
 * @param completeCallback 操作完成回调
 */
data class PenCacheStatusModel(
    val status: PenCacheStatus,
    val cacheData: NoteCacheModel,
    val originalBitmap: Bitmap? = null,
    val isEndCache: Boolean,
    val isLast: Boolean,
    val completeCallback: (() -> Unit)? = null
) {
    /**
     * Shorthand: no bitmap, no callback, both flags false.
     */
    constructor(status: PenCacheStatus, cacheData: NoteCacheModel) : this(status, cacheData, null, false, false)
}
