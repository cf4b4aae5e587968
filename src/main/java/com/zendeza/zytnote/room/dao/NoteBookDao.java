/*
 * Declares the NoteBook operations that NoteBookDao_Impl carries out: lookups by folder id, bookId
 * and folderType, bulk and single deletes, an update, and inserts from varargs or a list.
 */
package com.zendeza.zytnote.room.dao;

import com.zendeza.zytnote.room.bean.NoteBookEntity;

import java.util.List;

public interface NoteBookDao {

    List<NoteBookEntity> getAll();

    List<NoteBookEntity> getFolder(String folderID);

    List<NoteBookEntity> getFolderByBookId(int labelId);


    List<NoteBookEntity> getFolderEmpty();

    List<NoteBookEntity> getAllByFolderType(int folderType);

    void deleteAll();

    void delete(String folderID);

    void deleteAllByFolderType(int folderType);

    void update(NoteBookEntity note);

    void insert(NoteBookEntity... folder);

    void insert(List<NoteBookEntity> noteList);

    void delete(NoteBookEntity folderBean);


}
