/*
 * Lists recovered videos in a three-column grid. The base class runs a VideoFinder over the
 * recovered video folder and passes each batch it reports to the VideoListAdapter.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;
import com.xsl.unqlite.UnqliteArray;

public class RecoveredVideoActivity extends RecoveredFilesActivity {
    private VideoListAdapter adapter;

    @Override
    protected String getTitleText() {
        return "已恢复的视频";
    }

    @Override
    protected String getRecoverDir() {
        return PathUtil.getRecoveredVideoDir();
    }

    @Override
    protected FileFinder initList(RecyclerView list) {
        list.setLayoutManager(new GridLayoutManager(this, 3));
        // Built inside initList, which the base initView calls before the finder starts, so
        // showFiles never sees it unset.
        adapter = new VideoListAdapter(true);
        list.setAdapter(adapter);
        return new VideoFinder("recoveredvideolist");
    }

    @Override
    protected void showFiles(UnqliteArray files) {
        adapter.addFiles(files);
    }
}
