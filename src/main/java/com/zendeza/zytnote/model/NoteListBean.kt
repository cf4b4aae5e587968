/*
 * One page of notes with paging counts, the accompanying deletion info and the NoteEntity list.
 */
package com.zendeza.zytnote.model

import com.zendeza.zytnote.room.bean.NoteEntity
import lazy.MarkerAnnotation

@MarkerAnnotation
data class NoteListBean(
    val totalCount: Int,
    val currentPage: Int,
    val pageCount: Int,
    val deleteInfo: DeleteInfo,
    val list: List<NoteEntity>
)
