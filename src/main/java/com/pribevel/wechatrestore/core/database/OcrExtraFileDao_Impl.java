/*
 * Stores and reads OcrExtraFile objects in the ocr_extra_file table of a Room database, mapping
 * the id, taskId, filename, filePath and fileUsage columns to and from object fields. The
 * constructor builds three statement adapters once: one each for insert, delete and update. Each
 * adapter binds an object's fields to numbered placeholders. insertAll, delete and updateAll each
 * wrap one adapter call in a transaction on the shared database handle. The read methods build a
 * RoomSQLiteQuery, resolve column indexes by name and copy each cursor row into a new object. They
 * close the cursor and release the query in finally blocks.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class OcrExtraFileDao_Impl implements OcrExtraFileDao {
  // Shared database handle; every transaction, adapter statement and query in this class runs on
  // it.
  private final RoomDatabase __db;

  // Uses INSERT OR ABORT, so a constraint conflict such as an id that already exists aborts the
  // statement with an error instead of replacing the row.
  private final EntityInsertionAdapter __insertionAdapterOfOcrExtraFile;

  // Matches rows by id alone, so the other fields of the passed object play no part in which row
  // is removed.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOcrExtraFile;

  // Rewrites every column of the row whose id equals the object's id.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOcrExtraFile;

  public OcrExtraFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOcrExtraFile = new EntityInsertionAdapter<OcrExtraFile>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ocr_extra_file`(`id`,`taskId`,`filename`,`filePath`,`fileUsage`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OcrExtraFile value) {
        // Placeholder numbers must follow the column order in the INSERT text: id, taskId,
        // filename, filePath, fileUsage.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTaskId());
        // Null strings go through bindNull so the column stores SQL NULL; the same check repeats
        // for filePath and fileUsage.
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        if (value.getFileUsage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileUsage());
        }
      }
    };
    this.__deletionAdapterOfOcrExtraFile = new EntityDeletionOrUpdateAdapter<OcrExtraFile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ocr_extra_file` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OcrExtraFile value) {
        // Binds the single WHERE placeholder; if no row has this id, the statement changes
        // nothing.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfOcrExtraFile = new EntityDeletionOrUpdateAdapter<OcrExtraFile>(__db) {
      @Override
      public String createQuery() {
        // id appears both in SET and in WHERE; both get the same value in bind, so the id itself
        // never changes.
        return "UPDATE OR ABORT `ocr_extra_file` SET `id` = ?,`taskId` = ?,`filename` = ?,`filePath` = ?,`fileUsage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OcrExtraFile value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTaskId());
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        if (value.getFileUsage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileUsage());
        }
        // Sixth placeholder is the WHERE id, bound with the same value as the first so the update
        // targets the object's own row.
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public void insertAll(OcrExtraFile... extrafiles) {
    // One transaction covers the whole batch. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls everything back. For example, with three objects whose
    // second repeats an existing id, none of the three is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOcrExtraFile.insert(extrafiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(OcrExtraFile extrafile) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this method discards.
      __deletionAdapterOfOcrExtraFile.handle(extrafile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(OcrExtraFile... extrafiles) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per object inside this transaction; an object whose id
      // matches no row is passed over without error.
      __updateAdapterOfOcrExtraFile.handleMultiple(extrafiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OcrExtraFile> getAll() {
    final String _sql = "SELECT * FROM ocr_extra_file";
    // Zero arguments, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looking columns up by name makes the mapping independent of the table's column order; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileUsage = _cursor.getColumnIndexOrThrow("fileUsage");
      // Presized to the row count so the list does not grow while rows are copied.
      final List<OcrExtraFile> _result = new ArrayList<OcrExtraFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OcrExtraFile _item;
        _item = new OcrExtraFile();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        // getString gives null for a NULL column, so nulls written through bindNull come back as
        // null fields.
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item.setFilename(_tmpFilename);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileUsage;
        _tmpFileUsage = _cursor.getString(_cursorIndexOfFileUsage);
        _item.setFileUsage(_tmpFileUsage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is always closed and the query is always
      // released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OcrExtraFile getById(long id) {
    final String _sql = "SELECT * FROM ocr_extra_file where id = ?";
    // One argument slot for the id placeholder, filled by the next two lines at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileUsage = _cursor.getColumnIndexOrThrow("fileUsage");
      final OcrExtraFile _result;
      // Only the first row is read; when no row has this id the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new OcrExtraFile();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _result.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _result.setFilename(_tmpFilename);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileUsage;
        _tmpFileUsage = _cursor.getString(_cursorIndexOfFileUsage);
        _result.setFileUsage(_tmpFileUsage);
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
  public List<OcrExtraFile> loadAllByIds(long[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list gets one placeholder per id. For example, ids {4, 9, 12} give IN (?,?,?) bound
    // to 4, 9 and 12 in that order. A null array throws NullPointerException at ids.length.
    _stringBuilder.append("SELECT * FROM ocr_extra_file WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Argument count equals the number of ids, since the IN list is the query's only source of
    // placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileUsage = _cursor.getColumnIndexOrThrow("fileUsage");
      // The query has no ORDER BY, so the list need not follow the order of ids. Ids with no row
      // are simply absent, and an id repeated in the array still yields its row once.
      final List<OcrExtraFile> _result = new ArrayList<OcrExtraFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OcrExtraFile _item_1;
        _item_1 = new OcrExtraFile();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item_1.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item_1.setFilename(_tmpFilename);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final String _tmpFileUsage;
        _tmpFileUsage = _cursor.getString(_cursorIndexOfFileUsage);
        _item_1.setFileUsage(_tmpFileUsage);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
