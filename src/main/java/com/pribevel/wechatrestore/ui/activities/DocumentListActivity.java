/*
 * Lists document files found by a finder, lets the user select them, and copies the selection into
 * the file-recover directory. initView picks the finder from the EXTRA_SCAN_ALL extra and starts
 * it. Each batch reported through onFileFind and onFindComplete goes into the adapter while a
 * progress dialog stays open. Recovery runs on a background executor and copies each selected file
 * to a free path from getRecoveredFilePath, then posts MessageRecoverImageComplete. A main-thread
 * EventBus subscriber closes the dialog and clears the selection; registration happens in initView
 * and is undone in onDestroy, which also destroys the finder.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.DocumentFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinDocumentFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.DocumentListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentListActivity extends BaseActivity implements FileFinder.FileFindListener, DocumentListAdapter.DocumentSelectChangedListener {
    /**
     * Serves as both the extra key and the value it must hold: only when the extra's string equals
     * this name, ignoring case, are all documents scanned.
     */
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    private DocumentFinder documentFinder;

    /**
     * Empty marker event posted by the recovery task after its copy loop; it only exists to
     * trigger onImageRecoverComplete.
     */
    public class MessageRecoverImageComplete {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_documentlist;
    }
    private RecyclerView rvImageList;
    private DocumentListAdapter adapter;
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvSelectCount;
    private TextView tvbtnRecoveredImage;
    @Override
    protected void initView() {
        super.initView();
        // Registering here, before any recovery can start, lets the completion event reach
        // onImageRecoverComplete; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setToolbarTitle("全部文档").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvbtnSelectAll = (TextView) findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = (TextView) findViewById(R.id.tvbtnRecover);
        tvSelectCount = (TextView) findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = (TextView) findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = (RecyclerView) findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DocumentListAdapter(false);
        adapter.setDocumentSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        // Glide requests paused by a fast fling are resumed only once scrolling settles to idle.
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Math.abs makes upward and downward flings faster than 3000 both pause image
                // loading; returning false leaves the fling itself to RecyclerView.
                if(Math.abs(velocityY)>3000){
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }

                return false;
            }
        });
        // Stays up until onFindComplete dismisses it.
        showPgDialog("加载文档","正在加载文档，请稍候...");
        // A missing intent, missing extras, or any extra value other than EXTRA_SCAN_ALL all fall
        // back to WeixinDocumentFinder; each finder is given its own name string.
        if(getIntent()!=null && getIntent().getExtras()!=null){
            String type = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if(EXTRA_SCAN_ALL.equalsIgnoreCase(type)){
                documentFinder = new DocumentFinder("alldocumentlist");
            }else {
                documentFinder = new WeixinDocumentFinder("wxdocumentlist");
            }
        }
        else{
            documentFinder = new WeixinDocumentFinder("wxdocumentlist");
        }
        // The listener is attached before startFind so the finder has a target for its callbacks.
        documentFinder.setFileFindListener(this);
        documentFinder.startFind();
        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v ->onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredDocumentActivity(DocumentListActivity.this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        documentFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile,int totalCount, UnqliteArray list) {
        // Each batch is appended and the title shows the running total, so a totalCount of 42
        // gives 全部文档(42个).
        adapter.addFiles(list);
        setToolbarTitle("全部文档(" + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        // The final array also goes to addFiles, then the loading dialog closes.
        adapter.addFiles(allImgs);
        dismissPgDialog();
    }

    @Override
    public void onDocumentSelectChanged(boolean isSelected, int index, ExtFile file, int selectCount) {
        // Only the counter label tracks selection; the select-all button label is not touched
        // here.
        tvSelectCount.setText("已选择" + selectCount + "个");
    }


    /**
     * The button's own label is the toggle state: if it reads 全选, everything is selected and the
     * label becomes 全不选; any other label clears the selection and restores 全选.
     */
    public void onSelectAllClick(View v) {
        if(tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        }else{
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    /**
     * Runs on the main thread because the event comes from the background copy task and this
     * method touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data){
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }
    /**
     * Checks run in order: an empty selection only shows a toast, then the entitlement check, then
     * the background copy.
     */
    public void onRecoverClick(View v){
        if(adapter.getSelectedFiles().size()==0){
            showToast("请选择要恢复的文档。");
            return;
        }

        // Recovery is blocked only when both the free-time check and the canRecoverFile
        // entitlement fail.
        if(!CacheUtil.isFreeTime()&&!CacheUtil.canRecoverFile()){
            goBuyProductActivity(ProductTypeEnum.TYPE_FILE_RECOVER,"购买文档恢复服务",false);
            return;
        }
        showPgDialog("恢复文档","正在恢复文档，请稍候...");
        // The selection is read inside the task, so it reflects the adapter's state when the task
        // runs, not when the button was tapped.
        AppExecutors.runOnMulti(() -> {
            Collection<File> selectedImages = adapter.getSelectedFiles();
            for(File f : selectedImages){
                // The target path is chosen just before each copy, so once an earlier copy
                // occupies a name, the next lookup moves past it.
                String recoveredFilePath = getRecoveredFilePath(f.getAbsolutePath());
                FileUtil.copyFile(f.getAbsolutePath(),recoveredFilePath);
            }
            // Posted once, after every selected file has been handed to copyFile.
            postEvent(new MessageRecoverImageComplete());
        });

    }
    /**
     * Finds a path in the file-recover directory that no file occupies yet. The name is split at
     * its last dot, and while the candidate exists a counter starting at 1 is inserted before the
     * extension: with report.pdf and report1.pdf present, report.pdf maps to report2.pdf. A name
     * without a dot gets the counter appended, and .nomedia, whose base is empty, becomes
     * 1.nomedia.
     */
    public String getRecoveredFilePath(String filePath) {
        String fileName = new File(filePath).getName();
        String fileNameWithoutExtention = fileName;
        String ext = "";
        int eindex = fileName.lastIndexOf(".");
        if(eindex!=-1){
            fileNameWithoutExtention = fileName.substring(0,eindex);
            ext = fileName.substring(eindex);
        }
        String newfileName = fileName;
        String newfilePath = PathUtil.getFileRecoverDir()+ File.separator + newfileName;

        int index = 1;
        // The index bound stops the counter before int overflow; existence is checked against the
        // file system on every pass.
        while (new File(newfilePath).exists() && index < Integer.MAX_VALUE) {
            newfileName = fileNameWithoutExtention + index + ext;
            newfilePath = PathUtil.getFileRecoverDir()+ File.separator + newfileName;
            index++;
        }
        return newfilePath;
    }
}
