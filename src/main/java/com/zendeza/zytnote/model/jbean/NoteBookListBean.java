/*
 * A page of NoteBookEntity records for one folder, with page and total counters and a DeleteInfo.
 * All fields are public and the class has no logic.
 */
package com.zendeza.zytnote.model.jbean;

import com.zendeza.zytnote.model.DeleteInfo;
import com.zendeza.zytnote.room.bean.NoteBookEntity;

import java.util.List;

/**
 * 批量加载文件夹对应的所包含所有笔记本的信息
 */

public class NoteBookListBean {
    public int pageCount;                       //总页数
    public int totalCount;							//总笔记本数量
    public int currentPage;						//当前页码
    public DeleteInfo deleteInfo;						//被删除笔记本的信息
    public List<NoteBookEntity> list;					//笔记本信息集合
}
