package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collections;

/**
 * What the screens of recovered files share: the files of one kind in its recover folder, found
 * by a finder and shown by the adapter of the list they were recovered from.
 */
public abstract class RecoveredFilesActivity extends BaseActivity implements FileFinder.FileFindListener {
    private FileFinder finder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recovered;
    }

    protected abstract String getTitleText();

    protected abstract String getRecoverDir();

    /** Sets the list's layout and adapter; returns the finder of the kind. */
    protected abstract FileFinder initList(RecyclerView list);

    protected abstract void showFiles(UnqliteArray files);

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle(getTitleText()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        finder = initList((RecyclerView) findViewById(R.id.rvImagelist));
        finder.setFileFindListener(this);
        finder.startFind(Collections.singletonList(getRecoverDir()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finder.destroy();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        showFiles(list);
        setToolbarTitle(getTitleText() + "(" + totalCount + ")");
    }

    @Override
    public void onFindComplete(UnqliteArray list) {
        showFiles(list);
    }
}
