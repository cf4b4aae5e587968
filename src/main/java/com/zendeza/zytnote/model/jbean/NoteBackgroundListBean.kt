/*
 * Holds a list of note backgrounds with a separate total count; each entry ties a url to a book id
 * and page.
 */
package com.zendeza.zytnote.model.jbean

import androidx.annotation.Keep

@Keep
data class NoteBackgroundListBean(
    val list: List<NoteBackgroundBean>,
    val total: Int
) {
    @Keep
    data class NoteBackgroundBean(
        val url: String,
        val bookId: Int,
        val page: Int,
        var createTime: Long
    )
}
