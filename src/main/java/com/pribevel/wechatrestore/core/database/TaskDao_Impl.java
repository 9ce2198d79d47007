/*
 * Implements TaskDao over a RoomDatabase. The insert and update adapters share one binding
 * routine, __bindTask, so parameters 1 to 12 follow the same column order in both SQL statements.
 * Each read acquires a pooled RoomSQLiteQuery, runs it and maps every cursor row with
 * __entityCursorConverter_Task. Writes run inside a transaction, so a batch commits together or
 * not at all. Reads close the cursor and release the query in finally, even when mapping throws.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the task table, written by hand in the form Room generates.
 */
@SuppressWarnings("unchecked")
public class TaskDao_Impl implements TaskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTask;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTask;

  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTask = new EntityInsertionAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate id fail the statement; insertAll then skips
        // setTransactionSuccessful, so endTransaction rolls back every row of the batch.
        return "INSERT OR ABORT INTO `task`(`id`,`username`,`filename`,`targetPath`,`ability`,`status`,`createTime`,`completeTime`,`savedPath`,`fileSize`,`originalFilePath`,`originalFileCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        __bindTask(stmt, value);
      }
    };
    this.__updateAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is set from the object, and the WHERE clause is bound to the
        // same id, so an update never changes a row's key.
        return "UPDATE OR ABORT `task` SET `id` = ?,`username` = ?,`filename` = ?,`targetPath` = ?,`ability` = ?,`status` = ?,`createTime` = ?,`completeTime` = ?,`savedPath` = ?,`fileSize` = ?,`originalFilePath` = ?,`originalFileCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        __bindTask(stmt, value);
        // Parameter 13 is the WHERE id.
        stmt.bindLong(13, value.id);
      }
    };
  }

  /**
   * Task's string fields may be null, so a null binds as SQL NULL and only a real value goes
   * through bindString.
   */
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Binds positions 1 to 12 in the column order that both the INSERT and the UPDATE statements
   * list; the UPDATE adapter adds position 13 itself.
   */
  private static void __bindTask(SupportSQLiteStatement stmt, Task value) {
    stmt.bindLong(1, value.id);
    __bindString(stmt, 2, value.getUsername());
    __bindString(stmt, 3, value.getFilename());
    __bindString(stmt, 4, value.getTargetPath());
    __bindString(stmt, 5, value.getAbility());
    __bindString(stmt, 6, value.getStatus());
    stmt.bindLong(7, value.getCreateTime());
    stmt.bindLong(8, value.getCompleteTime());
    __bindString(stmt, 9, value.getSavedPath());
    stmt.bindLong(10, value.getFileSize());
    __bindString(stmt, 11, value.getOriginalFilePath());
    stmt.bindLong(12, value.getOriginalFileCount());
  }

  @Override
  public void insertAll(Task... tasks) {
    // The transaction is begun before the adapter runs, so every task in the varargs array lands
    // in one transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTask.insert(tasks);
      // Reached only if every insert succeeded; an exception skips it, and endTransaction then
      // rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(Task... tasks) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update statement once for each task in the array.
      __updateAdapterOfTask.handleMultiple(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Task getById(long id) {
    final String _sql = "SELECT * FROM task where id = ?";
    // Takes a pooled query with one argument slot; it is released in finally so the pool can reuse
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Task _result;
      // id is the primary key, so at most one row matches; an empty cursor gives null.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_Task(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Task> getByUsername(String username) {
    final String _sql = "SELECT * FROM task where username = ? order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null username binds NULL, and because username = NULL is never true in SQL, the result is
    // an empty list.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Sized from the row count; the list is empty, never null, when no row matches.
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Task(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Columns are looked up by name, so the column order of SELECT * does not matter; a missing
   * column makes getColumnIndexOrThrow throw IllegalArgumentException.
   */
  private Task __entityCursorConverter_Task(Cursor cursor) {
    final Task _entity = new Task();
    _entity.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
    _entity.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
    _entity.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("filename")));
    _entity.setTargetPath(cursor.getString(cursor.getColumnIndexOrThrow("targetPath")));
    _entity.setAbility(cursor.getString(cursor.getColumnIndexOrThrow("ability")));
    _entity.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
    _entity.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createTime")));
    _entity.setCompleteTime(cursor.getLong(cursor.getColumnIndexOrThrow("completeTime")));
    _entity.setSavedPath(cursor.getString(cursor.getColumnIndexOrThrow("savedPath")));
    _entity.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
    _entity.setOriginalFilePath(cursor.getString(cursor.getColumnIndexOrThrow("originalFilePath")));
    _entity.setOriginalFileCount(cursor.getInt(cursor.getColumnIndexOrThrow("originalFileCount")));
    return _entity;
  }
}
