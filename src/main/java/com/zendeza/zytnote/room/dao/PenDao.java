/*
 * Declares the operations on stored pens: read all, look up by MAC address or by ids, insert,
 * update, delete and clear.
 */
package com.zendeza.zytnote.room.dao;

import com.zendeza.zytnote.room.bean.PenEntity;

import java.util.List;

public interface PenDao {
  List<PenEntity> getAll();

  PenEntity getPenByMacAddress(String macAddress);

  List<PenEntity> getAllByIds(long[] penIds);

  void insert(PenEntity... pens);

  void update(PenEntity pens);

  void delete(PenEntity user);

  void clearTable();

}
