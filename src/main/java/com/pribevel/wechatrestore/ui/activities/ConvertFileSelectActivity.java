/*
 * Lets the user review the documents or images chosen for one conversion ability, then upload them
 * as a server task, wait for the task to finish and download the result. The intent extras fill
 * the file lists that the adapter shows and the convert button reads. A tap runs a background
 * chain: size checks, then upload, a local Task row, status polling and a download with retries.
 * Each stage reports back through postUIMessage, and processUIMessage on the UI thread moves the
 * dialogs and the navigation along. The AtomicBoolean flags stop the polling and retry loops once
 * the activity is destroyed.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.StampParam;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.ui.AppConfig;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertFileSelectActivity extends BaseActivity {
    private FileListAdapter adapter;
    private AbilityEnum convertType;
    /**
     * Files given as ContentResolveFile objects. initView passes this same list object to the
     * adapter, so a delete in the list also removes the entry that the convert button later reads
     * with get(0).
     */
    private ArrayList<ContentResolveFile> files;
    /**
     * Plain path strings. In image mode they also give the path for each image by index, ahead of
     * resolving the matching Uri. The adapter shares this list like files.
     */
    private ArrayList<String> filePaths;
    private RecyclerView rvfileList;
    private ImageView vfileIcon;
    private TextView tvBeginConvertFile;
    /**
     * Cleared when the task reaches a final status or the activity is destroyed. The poll loop
     * checks it before each 4-second sleep and re-poll.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(true);
    /**
     * Only onDestroy clears this. While it is set, every failed download is retried after 5
     * seconds.
     */
    private AtomicBoolean shouldDownload = new AtomicBoolean(true);
    /**
     * Watermark settings sent with every upload. The watermark screen's result replaces it, and a
     * new instance with its defaults is used until then.
     */
    private StampParam stampParam = new StampParam();
    /**
     * Image Uris. The image-to-PDF and OCR modes read only this list, and its size sets how many
     * images are zipped.
     */
    private ArrayList<Uri> images;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_convert_file_select;
    }

    @Override
    protected void initView() {
        super.initView();
        // Must run first, because title() and the icon lookup below both dereference convertType,
        // which parseArguments sets.
        parseArguments();
        setToolbarTitle(title()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // Registered here and unregistered in onDestroy, so MessageFileRecoverComplete events
        // reach this activity only while it is alive.
        EventBus.getDefault().register(this);
        vfileIcon = (ImageView) findViewById(R.id.vFileIcon);
        tvBeginConvertFile = (TextView) findViewById(R.id.tvBeginConvertFile);
        rvfileList = (RecyclerView) findViewById(R.id.file_list);
        rvfileList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileListAdapter(this);
        rvfileList.setAdapter(adapter);
        // In image mode each row is the path of the image at the same index, so a deleted row
        // takes its Uri with it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (images != null && positionStart < images.size()) {
                    images.remove(positionStart);
                }
            }
        });
        // ContentResolveFile entries take precedence. The path list is shown only when there are
        // none, and the adapter binds either type.
        if (files != null && files.size() > 0) {
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
        } else if (filePaths != null && filePaths.size() > 0) {
            adapter.setFiles(filePaths);
            adapter.notifyDataSetChanged();
        }
        ((TextView) findViewById(R.id.tvNoVipMaxFileSizeDesc)).setText("非会员仅支持" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "M大小的文档");
        // The header icon comes from the first extension of the ability's source file type.
        int icon = FileUtil.getFileIconByExtension(convertType.getSrcFileType().getFileExtensionWithDot().get(0));
        if (icon == R.drawable.ic_f_unknown) {
            icon = FileUtil.getFileIcon("'");
        }
        vfileIcon.setImageResource(icon);
        // Re-selecting only closes this screen, so the user goes back to the previous picker.
        findViewById(R.id.btnReSelectFile).setOnClickListener((v -> {
            finish();
        }));
        findViewById(R.id.tvWaterMarkSetting).setOnClickListener(v -> {
            NavigateUtil.goWatermarkSettingActivity(ConvertFileSelectActivity.this, stampParam);
        });
        // The watermark entry is shown only for the PDF watermark ability.
        if (convertType != AbilityEnum.PDF_ADD_WATER) {
            findViewById(R.id.tvWaterMarkSetting).setVisibility(View.GONE);
        }
        // The progress dialog stays open through upload, polling and download. The handlers in
        // processUIMessage close it on an error or once the download finishes.
        tvBeginConvertFile.setOnClickListener(v -> {
            showPgDialog("提示", "正在转换, 请稍候...", false);
            // Disk, zip and network work runs off the UI thread. Each result goes back only as a
            // posted message.
            AppExecutors.runOnMulti(() -> {
                // The image-to-PDF and OCR abilities send several images as one zip. All other
                // abilities upload a single file.
                if (convertType == AbilityEnum.IMAGE_TO_PDF || convertType == AbilityEnum.OCR_COMMON) {
                    if (images == null || images.size() == 0) {
                        postUIMessage(MSG_NO_FILE);
                    } else {
                        // Images are zipped together and uploaded as one task
                        List<String> imagePaths = new ArrayList<>();
                        // Paths come from the images index. Example: with three Uris and two
                        // entries in filePaths, images 0 and 1 use filePaths.get(0) and get(1),
                        // and image 2 is resolved from its Uri.
                        for (int i = 0; i < images.size(); i++) {
                            if (filePaths != null && filePaths.size() > i) {
                                String imagepath = filePaths.get(i);
                                imagePaths.add(imagepath);
                            } else {
                                String imagepath = ImageUtil.getRealPathFromURI(this, images.get(i));
                                imagePaths.add(imagepath);
                            }
                        }
                        // A random UUID name keeps two conversions from writing the same temporary
                        // zip.
                        String zipFile = PathUtil.getConvertFileTempDir() + File.separator + UUID.randomUUID().toString() + ".zip";
                        try {
                            ZipUtil.zipFiles(imagePaths, zipFile);
                            File zf = new File(zipFile);
                            if (zf.exists()) {
                                // Limits are in megabytes and are converted to bytes here.
                                // Example: a limit of 10 gives 10 * 1024 * 1024 = 10485760 bytes.
                                // The non-member limit applies only when CacheUtil.canUse denies
                                // the ability, and the general limit applies to everyone.
                                if (!CacheUtil.canUse(convertType) && zf.length() > CacheUtil.getLoginData().getNoVipMaxFileSize() * 1024 * 1024) {
                                    postUIMessage(MSG_NO_VIP_FILE_SIZE_OVERFLOW);
                                } else if (zf.length() > CacheUtil.getLoginData().getMaxFileSize() * 1024 * 1024) {
                                    postUIMessage(MSG_FILE_SIZE_OVERFLOW);
                                } else {
                                    // The bare file names are sent with the upload and stored as
                                    // the zip's item order, keeping the order in which the images
                                    // were listed.
                                    List<String> fileNames = new ArrayList<>();
                                    for (String filepath : imagePaths) {
                                        fileNames.add(new File(filepath).getName());
                                    }
                                    // Blocking network call. It is safe here only because this
                                    // lambda runs on a background executor.
                                    DataResponse<FileTaskData> response = HttpManager.uploadTask(convertType, zipFile, stampParam, fileNames);
                                    // Records the task locally before the UI hears about it.
                                    // saveTask does nothing when the response is not OK.
                                    saveTask(response, zipFile, fileNames);
                                    postUIMessage(MSG_UPLOAD_TASK_COMPLETE, 0, 0, response);
                                }
                            } else {
                                postUIMessage(MSG_FILE_CONVERTED_FAILED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            postUIMessage(MSG_FILE_CONVERTED_FAILED);
                        }
                    }
                } else {
                    // Only the first entry is uploaded. A path string is checked by its on-disk
                    // length, while a ContentResolveFile below is checked by its own reported
                    // size.
                    if (filePaths != null && filePaths.size() > 0) {
                        String filepath = filePaths.get(0);
                        File f = new File(filepath);
                        if (!CacheUtil.canUse(convertType) && f.length() > CacheUtil.getLoginData().getNoVipMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_NO_VIP_FILE_SIZE_OVERFLOW);
                        } else if (f.length() > CacheUtil.getLoginData().getMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_FILE_SIZE_OVERFLOW);
                        } else {
                            DataResponse<FileTaskData> response = HttpManager.uploadTask(convertType, filepath, stampParam, null);
                            saveTask(response, filepath, null);
                            postUIMessage(MSG_UPLOAD_TASK_COMPLETE, 0, 0, response);
                        }
                    } else if (files != null && files.size() > 0) {
                        ContentResolveFile cf = files.get(0);
                        if (!CacheUtil.canUse(convertType) && cf.getFileSize() > CacheUtil.getLoginData().getNoVipMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_NO_VIP_FILE_SIZE_OVERFLOW);
                        } else if (cf.getFileSize() > CacheUtil.getLoginData().getMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_FILE_SIZE_OVERFLOW);
                        } else {
                            DataResponse<FileTaskData> response = HttpManager.uploadTask(convertType, cf.getFilePath(), stampParam, null);
                            saveTask(response, cf.getFilePath(), null);
                            postUIMessage(MSG_UPLOAD_TASK_COMPLETE, 0, 0, response);
                            Log.d("lhp", "file path:" + cf.getFilePath());
                        }
                    } else {
                        postUIMessage(MSG_NO_FILE);
                    }
                }
            });
        });
    }

    /**
     * Toolbar title for the current ability. Requires parseArguments to have run.
     */
    private String title() {
        return convertType.getDesc();
    }

    /**
     * Stores a Task row for a successful upload on the database thread, using the server's id,
     * status and names plus the local source path. savedPath starts empty and downloadFile fills
     * it later. For uploads with more than one file it also stores each file name with its
     * position.
     */
    private void saveTask(DataResponse<FileTaskData> response, String filePath, List<String> fileNames) {
        if (response.isOk()) {
            FileTaskData ft = response.getData();
            AppExecutors.runDbThread(() -> {
                Task t = new Task();
                t.setId(ft.getId());
                t.setFilename(ft.getConvertedSavedFileName());
                t.setAbility(ft.getAbility().name());
                t.setTargetPath(ft.getTargetPath());
                t.setSavedPath("");
                t.setStatus(ft.getStatus().name());
                t.setCreateTime(ft.getCreateTime());
                t.setUsername(CacheUtil.getLoginData().getUsername());
                t.setFileSize(ft.getFileSize());
                t.setOriginalFilePath(filePath);
                // A null names list means a single-file upload. Example: a zip of three images
                // records 3.
                t.setOriginalFileCount(fileNames == null ? 1 : fileNames.size());
                WxRApplication.getDatabase().taskDao().insertAll(t);

                // A single-image zip gets no order rows. Each row's orderNo is the file's index in
                // the upload list, starting from 0.
                if (fileNames != null && fileNames.size() > 1){
                    List<ZipItemOrder> itemOrders = new ArrayList<>();
                    for (int i = 0; i < fileNames.size(); i++){
                        String fname = fileNames.get(i);
                        ZipItemOrder zipItemOrder = new ZipItemOrder();
                        zipItemOrder.setTaskId(t.getId());
                        zipItemOrder.setFilename(fname);
                        zipItemOrder.setOrderNo(i);
                        itemOrders.add(zipItemOrder);
                    }
                    WxRApplication.getDatabase().zipItemOrderDao().insertAll (itemOrders);
                }
            });
        }
    }

    /**
     * Only the watermark request is handled here. Other request codes fall through to the base
     * class unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WATERMARK_SETTING:
                if (resultCode == RESULT_OK && data != null) {
                    // Replaces the watermark parameters that later uploads use. A cancelled or
                    // empty result keeps the previous ones.
                    stampParam = data.getParcelableExtra("EXTRA_STAMP_PARAM");
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void processUIMessage(Message message) {
        switch (message.what) {
            case MSG_FILE_SIZE_OVERFLOW:
                dismissPgDialog();
                showMDialog("温馨提示", "非常抱歉，目前最大只能转换" + CacheUtil.getLoginData().getMaxFileSize() + "MB以内的文件",
                        "关闭", (dlg, which) -> dlg.dismiss(), true);
                break;
            case MSG_NO_VIP_FILE_SIZE_OVERFLOW:
                dismissPgDialog();
                showMDialog("温馨提示", "非会员只能转换" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "MB以内的文件,是否立即购买会员?",
                        "购买会员", (dlg, which) -> {
                            NavigateUtil.goBuyProductActivity(this, convertType.getProductType(), "购买文档转换会员");
                        }, "取消", ((dialog, which) -> {
                            dialog.dismiss();
                        }), false);
                break;
            case MSG_NO_FILE:
                dismissPgDialog();
                showToast("请选择文件");
                break;
            case MSG_UPLOAD_TASK_COMPLETE:
                // A successful upload starts status polling and leaves the progress dialog open. A
                // refused upload closes it and shows the server's message.
                DataResponse<FileTaskData> response = (DataResponse) message.obj;
                if (!response.isOk()) {
                    dismissPgDialog();
                    showToast(response.getMessage());
                } else {
                    fileTask = response.getData();
                    getTaskStatus();
                    Log.d("lhp", "ft:" + response.getData());
                }
                break;
            case MSG_FILE_CONVERTED_FAILED:
                dismissPgDialog();
                showToast("转换失败,请重试");
                break;
            // Replaces fileTask with the finished task data returned by the status poll.
            case MSG_FILE_CONVERTED:
                fileTask = (FileTaskData) message.obj;
                break;
            // The download has updated the Task row. The finish screen is opened with that row's
            // id and this screen is closed.
            case MSG_FILE_DOWNLOADED:
                dismissPgDialog();
                Task t = (Task) message.obj;
                NavigateUtil.goConvertFileCompleteActivity(this, t.getId(), convertType);
                finish();
                break;
            default:
                break;
        }
        super.processUIMessage(message);
    }

    // Polls the task status every 4 seconds until it is converted or failed
    private void getTaskStatus() {
        // One poll per executor run. A pending or in-progress status changes nothing, so the loop
        // continues.
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<FileTaskData>> responseBean = HttpManager.taskStatus(fileTask);
            if (responseBean.isOk()) {
                List<FileTaskData> data = responseBean.getData();
                // An empty list or a failed response counts as "not finished yet", and another
                // poll follows.
                if (data.size() > 0) {
                    FileTaskData ft = data.get(0);
                    if (ft.getStatus() == FileTaskStatusEnum.CONVERTED) {
                        postUIMessage(MSG_FILE_CONVERTED, 0, 0, ft);
                        // The download starts from the poll thread and the flag is cleared, so
                        // this run does not schedule another poll. The download reads ft's target path.
                        fileTask = ft;
                        downloadFile();
                        shouldLoading.set(false);
                    } else if (ft.getStatus() == FileTaskStatusEnum.CONVERT_FAILED) {
                        // A failed conversion is written back to the stored Task row, so the task
                        // list shows the failure.
                        AppExecutors.runDbThread(() -> {
                            Task t = WxRApplication.getDatabase().taskDao().getById(fileTask.getId());
                            t.setStatus(ft.getStatus().name());
                            WxRApplication.getDatabase().taskDao().updateAll(t);
                        });
                        postUIMessage(MSG_FILE_CONVERTED_FAILED);
                        shouldLoading.set(false);
                    }
                }

            }
            if (shouldLoading.get()) {
                try {
                    Thread.sleep(AppConfig.LOAD_TASK_STATUS_TICK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Schedules the next poll as a new call instead of a loop. The check of
                // shouldLoading before each sleep is what ends it.
                getTaskStatus();
            }
        });
    }

    // Picks a file name that does not exist yet, trying numbered variants up to 99
    String getSavePath(FileTaskData fileTaskData) {
        // The first candidate is the plain converted file name. Later candidates ask fileTaskData
        // for numbered names 1 to 99, and if all of them exist the last candidate is returned
        // anyway.
        String savedPath = PathUtil.getConvertedFileDir() + File.separator + fileTask.getConvertedSavedFileName();
        int index = 1;
        while (new File(savedPath).exists() && index < 100) {
            savedPath = PathUtil.getConvertedFileDir() + File.separator + fileTaskData.getConvertedSavedFileName(index++);
        }
        return savedPath;
    }

    // Retries the download every 5 seconds until it succeeds or the activity is destroyed
    private void downloadFile() {
        AppExecutors.runOnMulti(() -> {
            // The save path is chosen again on every attempt, so a file left by an earlier attempt
            // shifts the next one to a numbered name.
            String savedPath = getSavePath(fileTask);

            if (HttpManager.downloadTaskFile(fileTask, savedPath)) {
                AppExecutors.runDbThread(() -> {
                    Task t = WxRApplication.getDatabase().taskDao().getById(fileTask.getId());
                    t.setStatus(FileTaskStatusEnum.DOWNLOADED.name());
                    t.setSavedPath(savedPath);
                    // The stored file name is the part after the last separator, so it matches
                    // whichever numbered variant was chosen.
                    t.setFilename(savedPath.substring(savedPath.lastIndexOf(File.separator) + 1));
                    WxRApplication.getDatabase().taskDao().updateAll(t);
                    postUIMessage(MSG_FILE_DOWNLOADED, 0, 0, t);
                });
            } else {
                // Attempts continue without limit while the activity is alive. onDestroy ends them
                // by clearing shouldDownload.
                if (shouldDownload.get()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    downloadFile();
                }
            }
        });
    }

    /**
     * Current server task. It is set from the upload response and then from the converted poll
     * result, and polling, download and database updates all read it.
     */
    private FileTaskData fileTask;
    /**
     * Request code for the watermark screen, which onActivityResult uses to recognise its result.
     */
    public static final int REQUEST_CODE_WATERMARK_SETTING = 200;
    private static final int MSG_UPLOAD_TASK_COMPLETE = 0x208;
    private static final int MSG_FILE_CONVERTED_FAILED = 0x36a;
    private static final int MSG_FILE_CONVERTED = 0x3c8;
    private static final int MSG_FILE_DOWNLOADED = 0x3ae;
    private static final int MSG_FILE_SIZE_OVERFLOW = 0x10d;
    private static final int MSG_NO_VIP_FILE_SIZE_OVERFLOW = 0x162;
    private static final int MSG_NO_FILE = 0x277;

    /**
     * Reads the ability and the three candidate input lists from the intent. Any list may be null.
     * The ability extra must name an AbilityEnum constant, because valueOf throws on an unknown
     * name and on null.
     */
    private void parseArguments() {
        Intent intent = getIntent();
        String converttypename = intent.getStringExtra(EXTRA_CONVERT_TYPE);
        convertType = AbilityEnum.valueOf(converttypename);
        filePaths = intent.getStringArrayListExtra(EXTRA_FILE_PATH_LSIT);
        files = intent.getParcelableArrayListExtra(EXTRA_CONTENT_RESOLOVE_FILE_LSIT);
        images = intent.getParcelableArrayListExtra(EXTRA_IMAGE_URIS);
    }

    /**
     * Clearing both flags stops the polling and download loops after their current sleep, instead
     * of letting them run on for a finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        shouldLoading.set(false);
        shouldDownload.set(false);
    }

    /**
     * Delivered on the main thread by EventBus. It closes the progress dialog and shows the new
     * path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileRecoverComplete(ConvertFileSelectActivity.MessageFileRecoverComplete data) {
        dismissPgDialog();
        showToast("文件已恢复至：" + data.newpath);
    }

    /**
     * Inner (non-static) class, so creating one needs an enclosing ConvertFileSelectActivity
     * instance.
     */
    public class MessageFileRecoverComplete {
        public final String newpath;

        public MessageFileRecoverComplete(String newpath) {
            this.newpath = newpath;
        }
    }

    /**
     * Holds the views of one row. startConvert and completeConvert swap the delete button for a
     * status label.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivFileIcon;
        public final TextView tvFileName;
        public final View btnDelete;
        public final TextView tvTaskStatus;

        public FileViewHolder(View itemView) {
            super(itemView);
            ivFileIcon = itemView.findViewById(R.id.ivFileIcon);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            tvTaskStatus = itemView.findViewById(R.id.tvTaskStatus);
        }

        /**
         * Hides delete while the row shows a converting status, so the file can't be removed
         * mid-conversion.
         */
        public void startConvert() {
            btnDelete.setVisibility(View.GONE);
            tvTaskStatus.setVisibility(View.VISIBLE);
            tvTaskStatus.setText("正在转换");
        }

        /**
         * Hides both the delete button and the status label, leaving only the icon and the name.
         */
        public void completeConvert() {
            btnDelete.setVisibility(View.GONE);
            tvTaskStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Raw-typed list adapter whose entries may be ContentResolveFile objects or path strings.
     * Entries of any other type bind to an unchanged view.
     */
    public static class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {
        private ArrayList files = new ArrayList();
        private Context context;

        public FileListAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.rv_file_list_item, parent, false);
            return new FileViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            // The entry's type decides where the icon extension and the display name come from.
            Object o = files.get(position);
            if (o instanceof ContentResolveFile) {
                Drawable drawable = context.getResources().getDrawable(FileUtil.getFileIconByExtension(((ContentResolveFile) o).getFileExtension()));
                holder.ivFileIcon.setImageDrawable(drawable);
                holder.tvFileName.setText(((ContentResolveFile) o).getFileName());
                holder.btnDelete.setOnClickListener(v -> {
                    files.remove(o);
                    // Removes the bound entry from the shared list and signals a one-row removal
                    // at the row's current position.
                    notifyItemRangeRemoved(holder.getAdapterPosition(), 1);
                });
            } else if (o instanceof String) {
                String filePath = (String) o;
                String fileExtension = FileUtil.getFileExtension(filePath);
                Drawable drawable = context.getResources().getDrawable(FileUtil.getFileIconByExtension(fileExtension));
                holder.ivFileIcon.setImageDrawable(drawable);
                // A path with no separator is shown whole. Otherwise only the text after the last
                // separator is shown, e.g. "/sdcard/a/report.pdf" shows "report.pdf".
                if (filePath.lastIndexOf(File.separator) >= 0) {
                    String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                    holder.tvFileName.setText(fileName);
                } else {
                    holder.tvFileName.setText(filePath);
                }
                holder.btnDelete.setOnClickListener(v -> {
                    files.remove(o);
                    notifyItemRangeRemoved(holder.getAdapterPosition(), 1);
                });
            }

        }

        /**
         * Opens the system document picker limited to images and PDFs, started from the adapter's
         * context with no result callback.
         */
        void viewFile() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            String[] mimeTypes = {"image/*", "application/pdf"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            context.startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Returns the live list, not a copy, so callers see and share every delete.
         */
        public ArrayList getFiles() {
            return files;
        }

        /**
         * Keeps the caller's list by reference and returns the adapter for chaining. The caller
         * must still trigger the change notification.
         */
        public FileListAdapter setFiles(ArrayList files) {
            this.files = files;
            return this;
        }

    }

    /**
     * Intent extra keys read by parseArguments. Callers must use these exact strings.
     */
    public static final String EXTRA_CONTENT_RESOLOVE_FILE_LSIT = "EXTRA_CONTENT_RESOLOVE_FILE_LSIT";
    public static final String EXTRA_FILE_PATH_LSIT = "EXTRA_FILE_PATH_LSIT";
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    public static final String EXTRA_IMAGE_URIS = "EXTRA_IMAGE_URIS";
}
