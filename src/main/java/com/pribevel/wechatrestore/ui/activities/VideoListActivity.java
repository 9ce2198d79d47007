/*
 * Lists videos reported by a finder in a three-column grid, lets the user select them, and copies
 * the selected files into the recovered-video directory. The intent extra chooses VideoFinder when
 * its value matches EXTRA_SCAN_ALL case-insensitively, and WeixinVideoFinder otherwise. The finder
 * hands its results to onFileFind and then onFindComplete, both of which add to the adapter, while
 * the adapter reports selection changes through onVideoSelectChanged. Recovery copies the files on
 * a worker thread and signals that it is done with an EventBus event handled on the main thread.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVideoFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListActivity extends BaseActivity implements FileFinder.FileFindListener, VideoListAdapter.VideoSelectChangedListener {

    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    private RecyclerView rvImageList;
    private VideoListAdapter adapter;
    private VideoFinder weixinVideoFinder;
    private TextView tvSelectCount;
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvbtnRecoveredImage;
    private List<File> tempImgs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videolist;
    }

    @Override
    protected void initView() {
        super.initView();
        // Paired with unregister in onDestroy, so the subscriber method receives events only while
        // the activity exists.
        EventBus.getDefault().register(this);
        setToolbarTitle("全部视频")
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = (TextView) findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = (TextView) findViewById(R.id.tvbtnRecover);
        tvSelectCount = (TextView) findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = (TextView) findViewById(R.id.tvbtnRecoveredImage);

        rvImageList = (RecyclerView) findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new VideoListAdapter(false);
        adapter.setVideoSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        // Resumes image loading once scrolling stops, undoing the pause set by a fast fling below.
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext())
                            .resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(
                new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        // Vertical flings faster than 3000 pixels per second pause image requests;
                        // returning false leaves the fling itself to RecyclerView.
                        if (Math.abs(velocityY) > 3000) {
                            GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                        }
                        return false;
                    }
                }
        );

        showPgDialog("加载视频", "正在加载视频，请稍候...");
        // The extra's value has to be the text "EXTRA_SCAN_ALL" itself, in any letter case, to
        // select the full scan.
        if (getIntent() != null && getIntent().getExtras() != null) {
            final String type = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if (EXTRA_SCAN_ALL.equalsIgnoreCase(type)) {
                weixinVideoFinder = new VideoFinder("allvideolist");
            } else {
                weixinVideoFinder = new WeixinVideoFinder("wxvideolist");
            }
        } else {
            weixinVideoFinder = new WeixinVideoFinder("wxvideolist");
        }

        // The listener is set before startFind, so every callback from the scan reaches this
        // activity.
        weixinVideoFinder.setFileFindListener(this);
        weixinVideoFinder.startFind();
        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredVideoActivity(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        weixinVideoFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        // The title shows the finder's running total, not the number of items added so far.
        setToolbarTitle("全部视频(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addFiles(allImgs);
        // The loading dialog stays open until the scan completes.
        dismissPgDialog();
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int index, File video, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount + "个");
    }

    public void onSelectAllClick(View v) {
        // The button's current label decides the action, and the label is then flipped to match
        // the new state.
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    /**
     * Marker event with no data; its type alone routes it to onImageRecoverComplete.
     */
    public class MessageRecoverImageComplete {

    }

    /**
     * MAIN thread mode runs this on the UI thread, although the event is posted from the worker
     * that copied the files.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    public void onRecoverClick(View v) {
        if ((adapter.getSelectedFiles().size() == 0)) {
            showToast("请选择要恢复的视频。");
        } else {
            // Recovery is allowed during free time or when CacheUtil permits video recovery;
            // otherwise the purchase page opens.
            if ((!CacheUtil.isFreeTime()) && (!CacheUtil.canRecoverVideo())) {
                goBuyProductActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, "购买视频恢复服务", false);
            } else {
                showPgDialog("恢复视频", "正在恢复视频，请稍候...");
                AppExecutors.runOnMulti(
                        () -> {
                            Collection<File> selectedImages = adapter.getSelectedFiles();
                            for (File f : selectedImages) {
                                // A random UUID with its dashes removed, 32 hex characters, is
                                // prefixed, so two selected files named a.mp4 get different copies
                                // instead of one overwriting the other.
                                String filename = UUID.randomUUID().toString().replace("-", "") + f.getName();
                                String recoveredImgpath = PathUtil.getRecoveredVideoDir() + File.separator + filename;
                                FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
                            }

                            // Posted after all copies finish, so the success toast follows the
                            // last file.
                            postEvent(new MessageRecoverImageComplete());
                        }
                );
            }
        }
    }
}
