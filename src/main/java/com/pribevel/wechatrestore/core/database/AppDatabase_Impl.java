/*
 * Implements AppDatabase in two parts: an open helper that creates and checks the three tables,
 * and one lazily built DAO per table. createOpenHelper wraps a RoomOpenHelper delegate in the
 * configured helper factory, so table creation, open callbacks and schema checks after a migration
 * all run when the file is first opened. The CREATE statements, the invalidation tracker and
 * clearAllTables each name the same three tables, so a new table must be added to all of them.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * These fields are volatile so that a DAO set inside the synchronized block is visible to
   * threads that read it without the lock.
   */
  private volatile TaskDao _taskDao;

  private volatile OcrExtraFileDao _ocrExtraFileDao;

  private volatile ZipItemOrderDao _zipItemOrderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 5 must equal the @Database version. The two hash strings are what
    // RoomOpenHelper compares with the hash stored in room_master_table to detect a schema change
    // that was not migrated.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already holds the table. Primitive fields
        // such as createTime and fileSize become INTEGER NOT NULL, while String fields stay
        // nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `task` (`id` INTEGER NOT NULL, `username` TEXT, `filename` TEXT, `targetPath` TEXT, `ability` TEXT, `status` TEXT, `createTime` INTEGER NOT NULL, `completeTime` INTEGER NOT NULL, `savedPath` TEXT, `fileSize` INTEGER NOT NULL, `originalFilePath` TEXT, `originalFileCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ocr_extra_file` (`id` INTEGER NOT NULL, `taskId` INTEGER NOT NULL, `filename` TEXT, `filePath` TEXT, `fileUsage` TEXT, PRIMARY KEY(`id`))");
        // Only zip_item_order declares AUTOINCREMENT; the other two tables use id as a plain
        // primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `zip_item_order` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` INTEGER NOT NULL, `filename` TEXT, `orderNo` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash in the room_master_table created just above, so later opens can
        // compare it against the hashes passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2eeee48e8a56772e671695b2ebca3f97\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Leaves room_master_table in place; the INSERT OR REPLACE in createAllTables overwrites
        // its row when the tables are rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `task`");
        _db.execSQL("DROP TABLE IF EXISTS `ocr_extra_file`");
        _db.execSQL("DROP TABLE IF EXISTS `zip_item_order`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the database builder and is null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned first so the database counts as open before the tracker is set up
        // and before the builder's onOpen callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. Column takes a name, a type, a not-null flag and a primary-key position, so
        // id's ("INTEGER", true, 1) means non-null and the first key column, while 0 marks a
        // column outside the key.
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(12);
        _columnsTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTask.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsTask.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsTask.put("targetPath", new TableInfo.Column("targetPath", "TEXT", false, 0));
        _columnsTask.put("ability", new TableInfo.Column("ability", "TEXT", false, 0));
        _columnsTask.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsTask.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsTask.put("completeTime", new TableInfo.Column("completeTime", "INTEGER", true, 0));
        _columnsTask.put("savedPath", new TableInfo.Column("savedPath", "TEXT", false, 0));
        _columnsTask.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        _columnsTask.put("originalFilePath", new TableInfo.Column("originalFilePath", "TEXT", false, 0));
        _columnsTask.put("originalFileCount", new TableInfo.Column("originalFileCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTask = new TableInfo("task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableInfo _existingTask = TableInfo.read(_db, "task");
        // Throwing here aborts the open, so a migration that leaves task in any other shape fails
        // at once instead of letting DAOs run against it.
        if (! _infoTask.equals(_existingTask)) {
          throw new IllegalStateException("Migration didn't properly handle task(com.pribevel.wechatrestore.core.database.Task).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        final HashMap<String, TableInfo.Column> _columnsOcrExtraFile = new HashMap<String, TableInfo.Column>(5);
        _columnsOcrExtraFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOcrExtraFile.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 0));
        _columnsOcrExtraFile.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsOcrExtraFile.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        _columnsOcrExtraFile.put("fileUsage", new TableInfo.Column("fileUsage", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOcrExtraFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOcrExtraFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOcrExtraFile = new TableInfo("ocr_extra_file", _columnsOcrExtraFile, _foreignKeysOcrExtraFile, _indicesOcrExtraFile);
        final TableInfo _existingOcrExtraFile = TableInfo.read(_db, "ocr_extra_file");
        if (! _infoOcrExtraFile.equals(_existingOcrExtraFile)) {
          throw new IllegalStateException("Migration didn't properly handle ocr_extra_file(com.pribevel.wechatrestore.core.database.OcrExtraFile).\n"
                  + " Expected:\n" + _infoOcrExtraFile + "\n"
                  + " Found:\n" + _existingOcrExtraFile);
        }
        final HashMap<String, TableInfo.Column> _columnsZipItemOrder = new HashMap<String, TableInfo.Column>(4);
        _columnsZipItemOrder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsZipItemOrder.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 0));
        _columnsZipItemOrder.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsZipItemOrder.put("orderNo", new TableInfo.Column("orderNo", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysZipItemOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZipItemOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoZipItemOrder = new TableInfo("zip_item_order", _columnsZipItemOrder, _foreignKeysZipItemOrder, _indicesZipItemOrder);
        final TableInfo _existingZipItemOrder = TableInfo.read(_db, "zip_item_order");
        if (! _infoZipItemOrder.equals(_existingZipItemOrder)) {
          throw new IllegalStateException("Migration didn't properly handle zip_item_order(com.pribevel.wechatrestore.core.database.ZipItemOrder).\n"
                  + " Expected:\n" + _infoZipItemOrder + "\n"
                  + " Found:\n" + _existingZipItemOrder);
        }
      }
    }, "2eeee48e8a56772e671695b2ebca3f97", "ac41af07dc3e3c6a47a8be9772fedbb5");
    // The file name comes from the builder configuration; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker only watches the tables listed here, so these names must match the table names
    // above.
    return new InvalidationTracker(this, "task","ocr_extra_file","zip_item_order");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread unless the builder allowed main-thread queries, because the
    // deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `task`");
      _db.execSQL("DELETE FROM `ocr_extra_file`");
      _db.execSQL("DELETE FROM `zip_item_order`");
      super.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful, ending the transaction here rolls back a failed delete.
      // The checkpoint flushes the write-ahead log into the main file, and its cursor is closed at
      // once because only the side effect matters. VACUUM runs only outside a transaction, since
      // SQLite rejects it inside one; this covers a caller that already holds an outer
      // transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TaskDao taskDao() {
    // The unlocked read returns an existing DAO cheaply. The second null check under the lock
    // stops two racing threads from each building one, so a database holds at most one
    // TaskDao_Impl.
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  @Override
  public OcrExtraFileDao ocrExtraFileDao() {
    // This uses the same double-checked locking on this database instance as taskDao.
    if (_ocrExtraFileDao != null) {
      return _ocrExtraFileDao;
    } else {
      synchronized(this) {
        if(_ocrExtraFileDao == null) {
          _ocrExtraFileDao = new OcrExtraFileDao_Impl(this);
        }
        return _ocrExtraFileDao;
      }
    }
  }

  @Override
  public ZipItemOrderDao zipItemOrderDao() {
    if (_zipItemOrderDao != null) {
      return _zipItemOrderDao;
    } else {
      synchronized(this) {
        if(_zipItemOrderDao == null) {
          _zipItemOrderDao = new ZipItemOrderDao_Impl(this);
        }
        return _zipItemOrderDao;
      }
    }
  }
}
