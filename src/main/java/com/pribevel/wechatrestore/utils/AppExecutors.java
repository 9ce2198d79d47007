package com.pribevel.wechatrestore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads: runOnMulti for network and file work (any number at once), runDbThread for
 * database work, one job after another on a single thread.
 */
public class AppExecutors {
    private static final ExecutorService multi = Executors.newCachedThreadPool();
    private static final ExecutorService db = Executors.newSingleThreadExecutor();

    public static void runOnMulti(Runnable runnable) {
        multi.execute(runnable);
    }

    public static void runDbThread(Runnable runnable) {
        db.execute(runnable);
    }
}
