/*
 * Maps ZipItemOrder objects to and from the zip_item_order table through Room on one shared
 * RoomDatabase. The constructor builds three statement adapters (insert, delete by id, full-row
 * update), and each write method wraps its adapter in a transaction on that database. Read methods
 * bind their arguments to a pooled RoomSQLiteQuery, find the columns id, taskId, filename and
 * orderNo by name, and copy each row into a new ZipItemOrder. Every read closes its cursor and
 * releases its query in a finally block, so each call stands alone and callers need no set-up
 * order.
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

@SuppressWarnings("unchecked")
public class ZipItemOrderDao_Impl implements ZipItemOrderDao {
  /**
   * The one database that every adapter and query in this class runs against; the adapters take it
   * in their constructors, so it must be set first.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfZipItemOrder;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfZipItemOrder;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfZipItemOrder;

  public ZipItemOrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfZipItemOrder = new EntityInsertionAdapter<ZipItemOrder>(__db) {
      @Override
      public String createQuery() {
        // The nullif turns an id of 0 into NULL, so a new object with the default id lets the
        // table supply the key, while any other id is inserted as given. OR ABORT makes a key
        // conflict throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `zip_item_order`(`id`,`taskId`,`filename`,`orderNo`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZipItemOrder value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTaskId());
        // Null-checked because a null filename has to be stored as SQL NULL rather than passed to
        // bindString.
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        stmt.bindLong(4, value.getOrderNo());
      }
    };
    this.__deletionAdapterOfZipItemOrder = new EntityDeletionOrUpdateAdapter<ZipItemOrder>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so only the object's id matters here and its other fields
        // are ignored.
        return "DELETE FROM `zip_item_order` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZipItemOrder value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfZipItemOrder = new EntityDeletionOrUpdateAdapter<ZipItemOrder>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched, so the row keeps its key and every other column is
        // overwritten. An object whose id has no row changes nothing and raises no error.
        return "UPDATE OR ABORT `zip_item_order` SET `id` = ?,`taskId` = ?,`filename` = ?,`orderNo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZipItemOrder value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTaskId());
        if (value.getFilename() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilename());
        }
        stmt.bindLong(4, value.getOrderNo());
        // Fifth placeholder, the WHERE id, takes the same id as the first.
        stmt.bindLong(5, value.id);
      }
    };
  }

  @Override
  public void insertAll(ZipItemOrder... zipItemOrders) {
    // The whole batch is one transaction: if any row fails to insert, the exception skips
    // setTransactionSuccessful and endTransaction rolls back the rows already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfZipItemOrder.insert(zipItemOrders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<ZipItemOrder> zipItemOrders) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfZipItemOrder.insert(zipItemOrders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes at most one row, found by the object's id. An id that is not in the table deletes
   * nothing.
   */
  @Override
  public void delete(ZipItemOrder zipItemOrder) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfZipItemOrder.handle(zipItemOrder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(ZipItemOrder... zipItemOrders) {
    __db.beginTransaction();
    // All updates commit together or, if one throws, none do, following the same pattern as
    // insertAll.
    try {
      __updateAdapterOfZipItemOrder.handleMultiple(zipItemOrders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ZipItemOrder> getAll() {
    final String _sql = "SELECT * FROM zip_item_order";
    // Zero arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so a missing column throws here before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("orderNo");
      // Sized from the row count up front; an empty table gives an empty list, never null.
      final List<ZipItemOrder> _result = new ArrayList<ZipItemOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ZipItemOrder _item;
        _item = new ZipItemOrder();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        // getString returns null for a NULL filename, so filename may be null on the objects
        // returned.
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item.setFilename(_tmpFilename);
        final int _tmpOrderNo;
        _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
        _item.setOrderNo(_tmpOrderNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query hands it back to Room's pool; neither must
      // be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ZipItemOrder getById(long id) {
    final String _sql = "SELECT * FROM zip_item_order where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("orderNo");
      final ZipItemOrder _result;
      // Only the first matching row is read. When no row has this id the method returns null, so
      // callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new ZipItemOrder();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _result.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _result.setFilename(_tmpFilename);
        final int _tmpOrderNo;
        _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
        _result.setOrderNo(_tmpOrderNo);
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
  public List<ZipItemOrder> getByTaskId(long taskId) {
    // Rows come back sorted by orderNo, lowest first, e.g. orderNo values 3, 1, 2 come out as 1,
    // 2, 3; rows that share an orderNo have no set order among themselves.
    final String _sql = "SELECT * FROM zip_item_order where taskId = ? order by orderNo asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("orderNo");
      final List<ZipItemOrder> _result = new ArrayList<ZipItemOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ZipItemOrder _item;
        _item = new ZipItemOrder();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item.setFilename(_tmpFilename);
        final int _tmpOrderNo;
        _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
        _item.setOrderNo(_tmpOrderNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ZipItemOrder> loadAllByIds(long[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM zip_item_order WHERE id IN (");
    final int _inputSize = ids.length;
    // Writes one comma-separated placeholder per id, e.g. ids {4, 9} give "IN (?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, since the ids are the only values bound.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : ids) {
      // Placeholders are numbered from 1, so id k of the array goes to placeholder k+1.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfFilename = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("orderNo");
      // One object per matching row; ids with no row are simply absent, a repeated id still yields
      // its row once, and the list order is not tied to the order of ids.
      final List<ZipItemOrder> _result = new ArrayList<ZipItemOrder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ZipItemOrder _item_1;
        _item_1 = new ZipItemOrder();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTaskId;
        _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
        _item_1.setTaskId(_tmpTaskId);
        final String _tmpFilename;
        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        _item_1.setFilename(_tmpFilename);
        final int _tmpOrderNo;
        _tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
        _item_1.setOrderNo(_tmpOrderNo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
