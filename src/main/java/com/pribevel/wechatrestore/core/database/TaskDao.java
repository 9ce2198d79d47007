/*
 * Room data access for the task table, implemented by TaskDao_Impl.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface TaskDao {

    /**
     * Returns null when no row has the id.
     */
    @Query("SELECT * FROM task where id = :id")
    Task getById(long id);

    /**
     * A user's tasks, newest first.
     */
    @Query("SELECT * FROM task where username = :username order by createTime desc")
    List<Task> getByUsername(String username);

    /**
     * The insert uses INSERT OR ABORT, so a task whose id already exists fails the whole batch.
     */
    @Insert
    void insertAll(Task... tasks);

    /**
     * Rows are matched by id; a task with no matching row changes nothing.
     */
    @Update
    void updateAll(Task... tasks);
}
