/*
 * Lists files whose extension matches the source file type of an AbilityEnum conversion type, with
 * a keyword box that filters the list. parseArguments reads the conversion type, optional search
 * directories and title from the intent before any view work, because both the adapter and the
 * FileByExtensionFinder are built from that type. The finder searches the given directories, or
 * its default locations when none are passed, and reports batches through onFileFind and
 * onFindComplete. Recovery copies the selected files into the file-recover directory on a
 * background executor and signals completion with an EventBus event handled on the main thread.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileByExtensionFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.FileByExtentionListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileByExtensionListActivity extends BaseActivity implements FileFinder.FileFindListener, FileByExtentionListAdapter.FileByExtentionSelectChangedListener {
    /**
     * Intent extra keys read in parseArguments; EXTRA_CONVERT_TYPE must hold the exact name of an
     * AbilityEnum constant.
     */
    public static final String EXTRA_SEARCH_DIRS = "EXTRA_SEARCH_DIRS";
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    /**
     * Default title; parseArguments puts it back when the title extra is empty.
     */
    private String title = "全部文档";
    private FileByExtensionFinder documentFinder;

    /**
     * Empty marker event posted after the copy loop so the main-thread subscriber can close the
     * dialog.
     */
    public class MessageRecoverImageComplete {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_by_extention_list;
    }

    private RecyclerView rvImageList;
    private FileByExtentionListAdapter adapter;
    private TextView tvbtnRecoveredImage;
    private ArrayList<String> searchDirs;
    private EditText etKeyWord;
    private AbilityEnum convertType;

    @Override
    protected void initView() {
        super.initView();
        // Must come first, since the convertType set here is used below to build both the adapter
        // and the finder.
        parseArguments();
        EventBus.getDefault().register(this);
        setToolbarTitle(title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
        etKeyWord = (EditText) findViewById(R.id.etKeyWord);
        // Filtering is live: every edit passes the box's whole current text to the adapter, not
        // just the changed part.
        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filterFiles(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvbtnRecoveredImage = (TextView) findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = (RecyclerView) findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileByExtentionListAdapter(false, convertType);
        adapter.setDocumentSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        // Image loads paused by a fast fling resume once scrolling reaches idle.
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Vertical flings faster than 3000 in either direction pause Glide; returning
                // false lets RecyclerView still perform the fling.
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }

                return false;
            }
        });
        showPgDialog("加载文档", "正在加载文档，请稍候...");

        // The finder's name is filelist_ followed by the enum constant name, so each conversion
        // type gets a separate name; the extension to match, dot included, comes from the type's
        // source file type.
        documentFinder = new FileByExtensionFinder("filelist_" + convertType.name(), convertType.getSrcFileType().getFileExtensionWithDot());

        documentFinder.setFileFindListener(this);
        // A null or empty directory list falls back to the finder's default search.
        if (searchDirs != null && searchDirs.size() != 0) {
            documentFinder.startFind(searchDirs);
        } else {
            documentFinder.startFind();
        }
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredDocumentActivity(FileByExtensionListActivity.this));
        findViewById(R.id.ivClearKeyword).setOnClickListener(v -> {
            clearFilter();
        });
        findViewById(R.id.ivSearch).setOnClickListener(v -> {
            filterFiles();
        });
    }


    /**
     * Reads the conversion type through getStringExtra, which uses the same extras as bundle.
     * AbilityEnum.valueOf throws IllegalArgumentException for an unknown name and
     * NullPointerException when extras exist but this one is missing. With no extras at all the
     * activity is finished.
     */
    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String convertTypeName = getIntent().getStringExtra(EXTRA_CONVERT_TYPE);
            convertType = AbilityEnum.valueOf(convertTypeName);
            searchDirs = bundle.getStringArrayList(EXTRA_SEARCH_DIRS);
            title = bundle.getString(EXTRA_TITLE);
            if (TextUtils.isEmpty(title)) {
                title = "全部文档";
            }
        } else {
            finish();
        }
    }

    /**
     * Empties the box and applies an empty keyword so the adapter is asked for the unfiltered
     * list.
     */
    private void clearFilter() {
        etKeyWord.getText().clear();
        adapter.filterFiles("");
    }

    /**
     * Applies the box's current text, the same keyword the text watcher passes on each edit.
     */
    private void filterFiles() {
        String keyword = etKeyWord.getText().toString();
        adapter.filterFiles(keyword);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        documentFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        // Appends the batch and shows the running count after the title, so a title of 全部文档 with 5
        // found gives 全部文档(5个).
        setToolbarTitle(title + "(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        // The final array is also added, then the loading dialog opened in initView is closed.
        adapter.addFiles(allImgs);
        dismissPgDialog();
    }

    /**
     * No UI here reacts to selection changes, so this callback does nothing.
     */
    @Override
    public void onDocumentSelectChanged(boolean isSelected, int index, ExtFile file, int selectCount) {
    }

    /**
     * Main thread mode is needed because the event is posted from the background copy task and
     * this method updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    /**
     * An empty selection only shows a toast; if both CacheUtil.isFreeTime and
     * CacheUtil.canRecoverVideo return false, the purchase screen opens instead; otherwise the
     * copy runs off the UI thread.
     */
    public void onRecoverClick(View v) {
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的文档。");
            return;
        }

        if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverVideo()) {
            goBuyProductActivity(ProductTypeEnum.TYPE_FILE_RECOVER, "购买文档恢复服务", false);
            return;
        }
        showPgDialog("恢复文档", "正在恢复文档，请稍候...");
        AppExecutors.runOnMulti(() -> {
            // The selection is read when the task runs, and each target path is picked just before
            // its copy, so earlier copies in the same batch are already taken into account.
            Collection<File> selectedImages = adapter.getSelectedFiles();
            for (File f : selectedImages) {
                String recoveredFilePath = getRecoveredFilePath(f.getAbsolutePath());
                FileUtil.copyFile(f.getAbsolutePath(), recoveredFilePath);
            }
            postEvent(new MessageRecoverImageComplete());
        });

    }

    /**
     * Returns a path in the recover directory that no existing file occupies by inserting 1, 2,
     * ... before the last dot, so a.txt with a.txt already present becomes a1.txt. A name without
     * a dot gets the number appended at the end.
     */
    public String getRecoveredFilePath(String filePath) {
        String fileName = new File(filePath).getName();
        String fileNameWithoutExtention = fileName;
        String ext = "";
        int eindex = fileName.lastIndexOf(".");
        if (eindex != -1) {
            fileNameWithoutExtention = fileName.substring(0, eindex);
            ext = fileName.substring(eindex);
        }
        String newfileName = fileName;
        String newfilePath = PathUtil.getFileRecoverDir() + File.separator + newfileName;

        int index = 1;
        while (new File(newfilePath).exists() && index < Integer.MAX_VALUE) {
            newfileName = fileNameWithoutExtention + index + ext;
            newfilePath = PathUtil.getFileRecoverDir() + File.separator + newfileName;
            index++;
        }
        return newfilePath;
    }
}
