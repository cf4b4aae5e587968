package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

/**
 * 控制学生答题信息
 */

@MarkerAnnotation
class CanDrawStrokeInfoBean{
    /**
     * 笔记本id
     */
    var bookId = 0
    /**
     * 老师id
     */
    var teacherId = ""
    /**
     * 用户id
     */
    var userId = ""
    /**
     * 老师昵称
     */
    var userName = ""
    /**
     * 是否允许所有学生答题
     * 传0-电子教学机统一不允许笔迹
     * 传1-电子教学机统一允许笔迹（后续允许具体）
     * 传2-对于单个学生不操作
     */
    var canDrawState = ""

    /**
     * 是否选中单个
     */
    var teacherSelected = "0"

    /**
     * 老师的pageId
     * canDrawState为2才有效（单个的时候）
     */
    var pageId = -1
}
