package com.pribevel.wechatrestore.ui;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;

import com.pribevel.wechatrestore.core.database.AppDatabase;

/**
 * The application: gives the app context and the Room database (AppDatabase_Impl) to code without
 * a context of its own.
 */
public class WxRApplication extends Application {
    private static final String DATABASE_NAME = "doctool.db";
    private static Context context;
    private static AppDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Opened on first use, which the callers make on the database thread.
        database = Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME).build();
    }

    public static Context getContext() {
        return context;
    }

    public static AppDatabase getDatabase() {
        return database;
    }
}
