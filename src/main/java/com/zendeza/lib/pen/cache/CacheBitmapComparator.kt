/*
 * Sorts BitmapCacheModel items by ascending pageIndex; saveBitmaps uses this to pick a preview.
 */
package com.zendeza.lib.pen.cache

class CacheBitmapComparator : Comparator<BitmapCacheModel> {

    override fun compare(b1: BitmapCacheModel, b2: BitmapCacheModel) = b1.pageIndex.compareTo(b2.pageIndex)

}
