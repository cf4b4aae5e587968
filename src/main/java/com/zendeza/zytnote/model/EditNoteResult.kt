/*
 * Immutable result of editing a note: note ids, paths for dot data, recording and images, a bucket
 * name, the source note path and a page.
 */
package com.zendeza.zytnote.model

import lazy.MarkerAnnotation

@MarkerAnnotation
data class EditNoteResult(
    val noteId: List<String>,
    val dotPath: String, //点阵文件
    val recordPath: String, // 录音
    val imagePath: String, // 原图
    val newimagePath: String, // 新图
    val bucketName: String,
    val originPath: String, //原笔记
    val page: Int // 编辑第几页
)
