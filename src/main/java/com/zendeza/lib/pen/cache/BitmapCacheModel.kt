package com.zendeza.lib.pen.cache

import android.graphics.Bitmap
import java.io.File

/**
 * @coverage: 片缓存位图数据类
 * @param pageIndex 页码索引
 * @param realPageNumber 真实页码
 * @param bitmap 位图
 * @param bookId 所属书的唯一标识ID
 * @param bitmapFile 位图文件
 */
data class BitmapCacheModel(
    val pageIndex: Int,
    val realPageNumber: Int,
    var bitmap: Bitmap,
    val bookId: Int,
    var bitmapFile: File? = null,
)
