/*
 * Opens a conversion's zip of images. The path comes from EXTRA_ZIP_FILE_PATH, and the file name
 * becomes the title. A progress dialog shows while a pool thread unzips the file and posts the
 * list of files it gets. processUIMessage then closes the dialog, adds the count to the title and
 * sets an adapter over that list. The list is fixed from then on; each row loads its file with
 * Glide.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.util.List;

/**
 * Shows the images of a zip result (the *_TO_IMAGE conversions), one under another in the zip's
 * order, after unzipping it into a folder of the same name in the conversion temp dir.
 */
public class ZipImageListActivity extends BaseActivity {
    public static final String EXTRA_ZIP_FILE_PATH = "EXTRA_ZIP_FILE_PATH";
    /**
     * Marks the unzip result among the messages that reach processUIMessage.
     */
    private static final int MSG_UNZIPPED = 0x1a1;

    private RecyclerView rvImageList;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zip_image_list;
    }

    @Override
    protected void initView() {
        super.initView();
        String zipFilePath = getIntent().getStringExtra(EXTRA_ZIP_FILE_PATH);
        // The file name serves as both the toolbar title and the base of the unzip folder's name.
        title = new File(zipFilePath).getName();
        setToolbarTitle(title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        rvImageList = (RecyclerView) findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        // The dialog stays open until MSG_UNZIPPED arrives.
        showPgDialog("加载图片", "正在解压图片，请稍候...");
        AppExecutors.runOnMulti(() -> {
            // Only a trailing ".zip" is removed, so "scan.zip" unzips into "scan". The regex is
            // case-sensitive, so "scan.ZIP" keeps its full name.
            File unzipDir = new File(PathUtil.getConvertFileTempDir(), title.replaceFirst("\\.zip$", ""));
            // obj carries ZipUtil.unzip's return value, which processUIMessage casts to a List of
            // File.
            postUIMessage(MSG_UNZIPPED, 0, 0, ZipUtil.unzip(new File(zipFilePath), unzipDir));
        });
    }

    @Override
    public void processUIMessage(Message msg) {
        // This activity's own message is handled first, then the base class gets the message as
        // well.
        switch (msg.what) {
            case MSG_UNZIPPED:
                dismissPgDialog();
                List<File> images = (List<File>) msg.obj;
                // For example, five files give the title "scan.zip(5张)".
                setToolbarTitle(title + "(" + images.size() + "张)");
                rvImageList.setAdapter(new ImageAdapter(images));
                break;
        }
        super.processUIMessage(msg);
    }

    /**
     * Static, so the adapter holds no reference to the activity. It keeps the list it is given and
     * never changes it.
     */
    private static class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<File> images;

        ImageAdapter(List<File> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(parent.getContext());
            // Full width with wrapped height, and adjustViewBounds keeps the image's proportions.
            // The bottom padding leaves an 8-pixel gap between images.
            iv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setAdjustViewBounds(true);
            iv.setPadding(0, 0, 0, 8);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(iv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Loading into a recycled view replaces Glide's earlier request for that view.
            GlideApp.with(holder.itemView.getContext()).load(images.get(position)).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
