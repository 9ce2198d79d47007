/*
 * Shows the images a WeixinImageFinder turns up in a four-column grid and lets the user select
 * some and recover them. The finder reports progress and completion through the FileFindListener
 * callbacks, which feed the adapter and update the toolbar count. Recovery copies each selected
 * file on a background executor and then posts a MessageRecoverImageComplete event, which the
 * subscribed handler receives on the main thread to close the dialog and clear the selection. The
 * activity registers with the default EventBus in initView and unregisters in onDestroy, so the
 * event is only delivered while the screen is alive.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinImageFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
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

public class ImageListActivity extends BaseActivity implements FileFinder.FileFindListener,
        ImageListAdapter.ImageSelectChangedListener {
    private RecyclerView rvImageList;
    private ImageListAdapter adapter;

    private List<File> tempImgs = new ArrayList<>();
    private WeixinImageFinder weixinImageFinder;
    private ViewGroup loadingView;
    private TextView tvSelectCount;

    private TextView tvbtnRecover, tvbtnSelectAll, tvbtnRecoveredImage;

    protected int getLayoutId() {
        return R.layout.activity_imagelist;
    }

    protected void initView() {
        super.initView();
        // Registration must come before any recovery can post its completion event, or
        // onImageRecoverComplete would never run; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setToolbarTitle("全部照片").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvbtnSelectAll = (TextView) findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = (TextView) findViewById(R.id.tvbtnRecover);
        tvSelectCount = (TextView) findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = (TextView) findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = (RecyclerView) findViewById(R.id.rvImagelist);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        rvImageList.setLayoutManager(layoutManager);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Each cell's size is a quarter of the screen width, matching the four grid columns; for
        // example, a 1080 px wide screen gives 270 px cells.
        adapter = new ImageListAdapter(false, dm.widthPixels / 4);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading paused by a fast fling resumes only once scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }

            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Only vertical flings faster than 3000 px/s pause loading; returning false leaves
                // the fling itself to the RecyclerView.
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        // The dialog stays up until onFindComplete dismisses it.
        showPgDialog("加载图片", "正在加载图片，请稍候...");
        weixinImageFinder = new WeixinImageFinder("wximagelist");
        weixinImageFinder.setFileFindListener(this);
        weixinImageFinder.startFind();
        tvbtnSelectAll.setOnClickListener((v) -> {
            onSelectAllClick(v);
        });
        tvbtnRecover.setOnClickListener((v) -> {
            onRecoverClick(v);
        });
        tvbtnRecoveredImage.setOnClickListener((v) -> {
            NavigateUtil.goRecoveredImageActivity(this);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The finder lives only as long as this activity.
        weixinImageFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray allImgs) {
        // Each progress callback passes the whole collection found so far along with the running
        // total shown in the title.
        adapter.addImages(allImgs);
        setToolbarTitle("全部照片(" + totalCount + "张)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addImages(allImgs);
        dismissPgDialog();
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount + "张");
    }

    public void onSelectAllClick(View v) {
        // The toggle state is kept only in the button's own label, which each branch flips to the
        // other text.
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        // Once the copies are done, the selection is cleared so the same images are not recovered
        // twice by accident.
        adapter.cancelSelectAll();
    }

    public void onRecoverClick(View v) {
        if (adapter.getSelectedImages().size() == 0) {
            showToast("请选择要恢复的图片。");
            return;
        }

        // Recovery goes ahead if either the free-time check or the recover-allowed check passes;
        // otherwise the user is sent to buy the image recovery product.
        if (CacheUtil.isFreeTime() || CacheUtil.canRecoverImage()) {
            showPgDialog("恢复图片", "正在恢复图片，请稍候...");
            AppExecutors.runOnMulti(() -> {
                Collection<File> selectedImages = adapter.getSelectedImages();
                for (File f : selectedImages) {
                    // The cast requires every selected file from the adapter to be an ExtFile,
                    // which supplies the extension.
                    ExtFile extFile = (ExtFile) f;
                    //copy to recover photo dir
                    String filename = UUID.randomUUID().toString().replace("-", "")
                            + extFile.getExtension();
                    // The copy gets a random name: a UUID with its dashes removed (32 hex
                    // characters) followed by the original extension, so copies never overwrite
                    // each other.
                    String recoveredImgpath = PathUtil.getRecoveredImageDir() + File.separator + filename;
                    FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
                    //save image to gallery
                    ImageUtil.saveImageToGallery(this, recoveredImgpath);
                }
                // Posted only after the loop has finished every file, so the dialog closes once
                // the whole batch is done.
                postEvent(new MessageRecoverImageComplete());

            });
        } else {
            goBuyProductActivity(ProductTypeEnum.TYPE_IMAGE_RECOVER, "购买图片恢复服务", false);
        }
    }

    /**
     * Carries no data; its type alone marks the end of a recovery batch.
     */
    public class MessageRecoverImageComplete {
    }
}
