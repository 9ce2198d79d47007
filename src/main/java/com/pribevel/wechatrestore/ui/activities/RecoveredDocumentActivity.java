/*
 * Lists recovered documents. It fills RecoveredFilesActivity's hooks with the document recover
 * folder, a one-column list and a DocumentFinder.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.DocumentFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.adapters.DocumentListAdapter;
import com.xsl.unqlite.UnqliteArray;

public class RecoveredDocumentActivity extends RecoveredFilesActivity {
    private DocumentListAdapter adapter;

    @Override
    protected String getTitleText() {
        return "已恢复的文档";
    }

    @Override
    protected String getRecoverDir() {
        return PathUtil.getFileRecoverDir();
    }

    @Override
    protected FileFinder initList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built here because the base initView calls initList before the finder
        // starts, so showFiles always finds it set.
        adapter = new DocumentListAdapter(true);
        list.setAdapter(adapter);
        // Each recovered-files screen gives its finder its own name string.
        return new DocumentFinder("recovereddocumentlist");
    }

    @Override
    protected void showFiles(UnqliteArray files) {
        adapter.addFiles(files);
    }
}
