/*
 * Declares the operations on stored recognition entries: list all, look up by note id or by ids,
 * insert, update, delete and clear the table.
 */
package com.zendeza.zytnote.room.dao;

import com.zendeza.zytnote.room.bean.RecognizeEntity;

import java.util.List;

public interface RecognizeDao {
  List<RecognizeEntity> getAll();

  RecognizeEntity getRecognizeByNoteId(String noteId);

  List<RecognizeEntity> getAllByIds(long[] recognizeIds);

  void insert(RecognizeEntity... recognizeEntities);

  void update(RecognizeEntity recognizeEntities);

  void delete(RecognizeEntity recognizeEntity);

  void clearTable();
}
