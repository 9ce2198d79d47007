package com.pribevel.wechatrestore.core.services.commonfinder;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pribevel.wechatrestore.utils.AppExecutors;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Walks folders in the background for the files of one kind, collecting them in an UnqliteArray
 * named by the screen, and tells the listener on the main thread of each file found and of the end.
 */
public abstract class FileFinder {

    public interface FileFindListener {
        /** A file was found; totalCount files are in list so far. */
        void onFileFind(File file, int totalCount, UnqliteArray list);

        void onFindComplete(UnqliteArray list);
    }

    private final UnqliteArray files;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FileFindListener fileFindListener;
    private volatile boolean destroyed;

    public FileFinder(String name) {
        files = new UnqliteArray(name);
    }

    public void setFileFindListener(FileFindListener fileFindListener) {
        this.fileFindListener = fileFindListener;
    }

    /** Searches this finder's own folders. */
    public void startFind() {
        startFind(getSearchDirs());
    }

    public void startFind(List<String> dirs) {
        AppExecutors.runOnMulti(() -> {
            for (String dir : dirs) {
                find(new File(dir));
            }
            mainHandler.post(() -> {
                if (!destroyed && fileFindListener != null) {
                    fileFindListener.onFindComplete(files);
                }
            });
        });
    }

    /** Stops the search; the listener hears nothing more. */
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The whole shared storage of the device. */
    protected List<String> getSearchDirs() {
        return Collections.singletonList(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** The extension of the file's kind, or null when it is not of this finder's kind. */
    protected abstract String getExtension(File file);

    private void find(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (destroyed) {
                return;
            }
            if (child.isDirectory()) {
                find(child);
                continue;
            }
            String extension = getExtension(child);
            if (extension != null) {
                ExtFile found = new ExtFile(child, extension);
                files.add(found);
                int totalCount = files.size();
                mainHandler.post(() -> {
                    if (!destroyed && fileFindListener != null) {
                        fileFindListener.onFileFind(found, totalCount, files);
                    }
                });
            }
        }
    }
}
