/*
 * Stand-in for com.xsl.unqlite.UnqliteArray (a named array store, not served): the list of found
 * files that a finder fills while the screen reads it, kept in memory (the store's name is not needed there).
 */
package com.xsl.unqlite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnqliteArray {
    private final List<File> files = new ArrayList<>();

    public UnqliteArray(String name) {
    }

    public synchronized void add(File file) {
        files.add(file);
    }

    public synchronized File get(int index) {
        return files.get(index);
    }

    public synchronized int size() {
        return files.size();
    }
}
