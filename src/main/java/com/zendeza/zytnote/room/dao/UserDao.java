/*
 * Contract for reading, adding, changing and removing UserEntity records; it holds no SQL or state
 * of its own.
 */
package com.zendeza.zytnote.room.dao;

import com.zendeza.zytnote.room.bean.UserEntity;

import java.util.List;

public interface UserDao {

    List<UserEntity> getAll();

    List<UserEntity> getAllByIds(long[] userIds);

    void insert(UserEntity... users);

    void delete(UserEntity user);

    void update(UserEntity user);

    void clearTable();
}
