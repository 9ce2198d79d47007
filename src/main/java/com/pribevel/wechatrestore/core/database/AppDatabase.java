/*
 * Declares the Room database holding Task, OcrExtraFile and ZipItemOrder at schema version 5, with
 * one DAO per entity.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {Task.class,OcrExtraFile.class,ZipItemOrder.class},  version = 5)
public abstract class AppDatabase extends RoomDatabase {

    public abstract TaskDao taskDao();
    public abstract OcrExtraFileDao ocrExtraFileDao();
    public abstract ZipItemOrderDao zipItemOrderDao();
}
