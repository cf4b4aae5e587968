/*
 * Sorts files by the page index that NoteCacheModel.parseStrokeId reads from each file name.
 */
package com.zendeza.lib.pen.cache

import java.io.File

class BitmapFileIndexComparator : Comparator<File> {

    override fun compare(o1: File, o2: File): Int {
        val s1 = NoteCacheModel.parseStrokeId(o1.name)
        val s2 = NoteCacheModel.parseStrokeId(o2.name)
        return s1.compareTo(s2)
    }

}
