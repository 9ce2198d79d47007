/*
 * Lists recovered photos in a four-column grid. The base class's finder scans the recovered image
 * folder with a WeixinImageFinder, and each batch it reports goes to the ImageListAdapter.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinImageFinder;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;
import com.xsl.unqlite.UnqliteArray;

public class RecoveredImageActivity extends RecoveredFilesActivity {
    private ImageListAdapter adapter;

    @Override
    protected String getTitleText() {
        return "已恢复的照片";
    }

    @Override
    protected String getRecoverDir() {
        return PathUtil.getRecoveredImageDir();
    }

    @Override
    protected FileFinder initList(RecyclerView list) {
        list.setLayoutManager(new GridLayoutManager(this, 4));
        // The cell size is a quarter of the screen width to match the four columns. For example, a
        // 1080-pixel-wide screen gives 270.
        adapter = new ImageListAdapter(true, getResources().getDisplayMetrics().widthPixels / 4);
        list.setAdapter(adapter);
        return new WeixinImageFinder("recoveredimagelist");
    }

    @Override
    protected void showFiles(UnqliteArray files) {
        // Called for every find step and again on completion, each time with the finder's list.
        adapter.addImages(files);
    }
}
