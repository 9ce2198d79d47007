/*
 * Lets the user review a set of images, zip them, upload the zip as a recognition task, wait for
 * the server to finish and download the result. initView reads the intent extras, fills a
 * three-column grid and wires the start button. That button's background job zips the images,
 * checks size limits, uploads the zip and records the task, then posts a message back to the UI
 * thread. processUIMessage handles each posted message: a successful upload starts getTaskStatus
 * polling, a converted task triggers downloadFile, and a finished download opens the completion
 * screen. Two shared AtomicBoolean flags stop the polling and download retry loops, and onDestroy
 * clears both.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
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
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class OcrFileSelectActivity extends BaseActivity {
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    public static final String EXTRA_CONTENT_RESOLOVE_FILE_LSIT = "EXTRA_CONTENT_RESOLOVE_FILE_LSIT";
    public static final String EXTRA_FILE_PATH_LSIT = "EXTRA_FILE_PATH_LSIT";
    public static final String EXTRA_IMAGE_URIS = "EXTRA_IMAGE_URIS";
    public static final int REQUEST_CODE_WATERMARK_SETTING = 200;
    /**
     * These are the what codes that background jobs pass to postUIMessage and that
     * processUIMessage switches on; each must stay distinct so the switch picks the right branch.
     */
    private final static int MSG_FILE_SIZE_OVERFLOW = 269;
    private final static int MSG_NO_VIP_FILE_SIZE_OVERFLOW = 354;
    private final static int MSG_NO_FILE = 631;
    private final static int MSG_FILE_CONVERTED_FAILED = 874;
    private final static int MSG_UPLOAD_TASK_COMPLETE = 520;
    private final static int MSG_FILE_CONVERTED = 968;
    private final static int MSG_FILE_DOWNLOADED = 942;
    private ImageView vfileIcon;
    private TextView tvBeginConvertFile;
    /**
     * files and filePaths only feed the grid, while images decides how many entries are zipped; a
     * filePaths entry replaces the image URI at the same index.
     */
    private ArrayList<ContentResolveFile> files;
    private ArrayList<Uri> images;
    private ArrayList<String> filePaths;
    private RecyclerView rvfileList;
    private ImageListAdapter adapter;
    private AbilityEnum convertType;
    /**
     * Cleared once polling reaches a final status or the screen is destroyed; getTaskStatus checks
     * it before scheduling another round.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(true);
    /**
     * Only onDestroy clears this, so a failing download is retried every five seconds until it
     * succeeds or the activity goes away.
     */
    private AtomicBoolean shouldDownload = new AtomicBoolean(true);
    /**
     * Task returned by the upload; polling, the save path and the database lookups all key off its
     * id, so it must be set before getTaskStatus runs.
     */
    private FileTaskData fileTask;
    /**
     * Watermark settings sent with the upload; starts as a fresh StampParam and is replaced by
     * whatever the watermark screen returns.
     */
    private StampParam stampParam = new StampParam();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ocr_file_select;
    }

    @Override
    protected void initView() {
        super.initView();
        // Must run first, because title() reads convertType and the grid setup below reads files
        // and filePaths.
        parseArguments();
        setToolbarTitle(title())
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        vfileIcon = (ImageView) findViewById(R.id.vFileIcon);
        tvBeginConvertFile = (TextView) findViewById(R.id.tvBeginConvertFile);
        rvfileList = (RecyclerView) findViewById(R.id.file_list);
        rvfileList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImageListAdapter(this);
        rvfileList.setAdapter(adapter);
        // ContentResolveFile entries take precedence over plain paths; images are never shown in
        // the grid.
        if (files != null && files.size() > 0) {
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
        } else if (filePaths != null && filePaths.size() > 0) {
            adapter.setFiles(filePaths);
            adapter.notifyDataSetChanged();
        }
        ((TextView) findViewById(R.id.tvNoVipMaxFileSizeDesc)).setText("非会员仅支持" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "M大小的文档");
        findViewById(R.id.tvWaterMarkSetting).setOnClickListener(v -> NavigateUtil.goWatermarkSettingActivity(this, stampParam));
        tvBeginConvertFile.setOnClickListener((v) -> {
            // The progress dialog stays open through upload, polling and download, and is
            // dismissed only by a terminal message or a failed upload.
            showPgDialog("提示", "正在识别, 请稍候...", false);
            AppExecutors.runOnMulti(() -> {
                // The check runs on the worker thread, so the empty case is reported through
                // MSG_NO_FILE rather than handled directly.
                if (images == null || images.size() == 0) {
                    postUIMessage(MSG_NO_FILE);
                    return;
                }
                List<String> imagePaths = new ArrayList<>();
                // Builds one path per image URI: a filePaths entry at the same index is used as
                // is, otherwise the URI is resolved to a file path, so a path list shorter than
                // images is topped up from the URIs.
                for (int i = 0; i < images.size(); i++) {
                    String imagepath;
                    if (filePaths != null && filePaths.size() > i) {
                        imagepath = filePaths.get(i);
                        imagePaths.add(imagepath);
                    } else {
                        imagepath = ImageUtil.getRealPathFromURI(this, images.get(i));
                        imagePaths.add(imagepath);
                    }

                }
                // A random UUID name keeps repeated uploads from overwriting each other's zip in
                // the temp directory.
                String zipFile = PathUtil.getConvertFileTempDir() + File.separator + UUID.randomUUID().toString() + ".zip";
                try {
                    ZipUtil.zipFiles(imagePaths, zipFile);
                    File zf = new File(zipFile);
                    if (zf.exists()) {
                        // Users who cannot use this ability are held to the smaller limit first;
                        // with a limit of 10, the zip may be at most 10 * 1024 * 1024 = 10485760
                        // bytes. The general maximum is checked only after that passes.
                        if (!CacheUtil.canUse(convertType) && zf.length() > CacheUtil.getLoginData().getNoVipMaxFileSize() * 1024 * 1024) {
                            postUIMessage(MSG_NO_VIP_FILE_SIZE_OVERFLOW);
                        } else {
                            if (zf.length() > CacheUtil.getLoginData().getMaxFileSize() * 1024 * 1024) {
                                postUIMessage(MSG_FILE_SIZE_OVERFLOW);
                            } else {
                                // Only base names are sent, in the same order as the zipped
                                // images, and this same list later becomes the ZipItemOrder rows.
                                List<String> fileNames = new ArrayList<>();
                                for (String filepath : imagePaths) {
                                    fileNames.add(new File(filepath).getName());
                                }
                                DataResponse<FileTaskData> response = HttpManager.uploadTask(convertType, zipFile, stampParam, fileNames);
                                // The Task row insert is handed to the database thread before the
                                // UI starts polling, which later reads and updates that row by id.
                                saveTask(response, zipFile, fileNames);
                                postUIMessage(MSG_UPLOAD_TASK_COMPLETE, 0, 0, response);
                            }
                        }
                    } else {
                        postUIMessage(MSG_FILE_CONVERTED_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postUIMessage(MSG_FILE_CONVERTED_FAILED);
                }
            });
        });
    }

    /**
     * Does nothing for a failed response, since the caller still posts that response so
     * processUIMessage can show the server message. On success it writes a Task row from the
     * server data, with an empty saved path until downloadFile fills it in, and an original file
     * count of 1 when no name list is given.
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
                t.setOriginalFileCount(fileNames == null ? 1 : fileNames.size());
                WxRApplication.getDatabase().taskDao().insertAll(t);
                // Order rows are kept only for multi-file uploads; for names a.jpg, b.jpg and
                // c.jpg they get order numbers 0, 1 and 2 under the task id.
                if (fileNames != null && fileNames.size() > 1) {
                    List<ZipItemOrder> itemOrders = new ArrayList<>();
                    for (int i = 0; i < fileNames.size(); i++) {
                        String fname = fileNames.get(i);
                        ZipItemOrder zipItemOrder = new ZipItemOrder();
                        zipItemOrder.setTaskId(t.getId());
                        zipItemOrder.setFilename(fname);
                        zipItemOrder.setOrderNo(i);
                        itemOrders.add(zipItemOrder);
                    }
                    WxRApplication.getDatabase().zipItemOrderDao().insertAll(itemOrders);
                }
            });
        }
    }

    private String title() {
        // Needs convertType, so this is only valid after parseArguments has run.
        return convertType.getDesc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the watermark request is handled; a result that is not OK or carries no data keeps
        // the previous stampParam.
        switch (requestCode) {
            case REQUEST_CODE_WATERMARK_SETTING:
                if (resultCode == RESULT_OK && data != null) {
                    stampParam = data.getParcelableExtra("EXTRA_STAMP_PARAM");
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void processUIMessage(Message message) {
        switch (message.what) {
            case MSG_FILE_SIZE_OVERFLOW:
                dismissPgDialog();
                showMDialog("温馨提示",
                        "非常抱歉，目前最大只能转换" + CacheUtil.getLoginData().getMaxFileSize() + "MB以内的文件",
                        "关闭", (dlg, which) -> dlg.dismiss(),
                        true);
                break;
            case MSG_NO_VIP_FILE_SIZE_OVERFLOW:
                dismissPgDialog();
                showMDialog("温馨提示",
                        "非会员只能转换" + CacheUtil.getLoginData().getNoVipMaxFileSize() + "MB以内的文件,是否立即购买会员?",
                        "购买会员",
                        (dlg, which) -> NavigateUtil.goBuyProductActivity(this, convertType.getProductType(), "购买文档转换会员"),
                        "取消", (dlg, which) -> dlg.dismiss(),
                        false);
                break;
            case MSG_FILE_CONVERTED_FAILED: {
                dismissPgDialog();
                showToast("转换失败,请重试");
            }
            break;
            case MSG_NO_FILE: {
                dismissPgDialog();
                showToast("请选择文件");
            }
            break;
            // On success the progress dialog stays open and polling begins with the returned task;
            // on failure the dialog closes and the server message is shown as a toast.
            case MSG_UPLOAD_TASK_COMPLETE: {
                DataResponse<FileTaskData> response = (DataResponse<FileTaskData>) message.obj;
                if (response.isOk()) {
                    FileTaskData ft = response.getData();
                    this.fileTask = ft;
                    getTaskStatus();
                    Log.d("lhp", "ft:" + ft);
                } else {
                    dismissPgDialog();
                    showToast(response.getMessage());
                }
            }
            break;
            case MSG_FILE_CONVERTED: {
                // Only records the converted task here; the polling job has already started the
                // download.
                fileTask = (FileTaskData) message.obj;
            }
            break;
            case MSG_FILE_DOWNLOADED: {
                // The Task row posted by downloadFile carries the id the completion screen needs;
                // this screen then finishes, so going back skips it.
                dismissPgDialog();
                Task t = (Task) message.obj;
                NavigateUtil.goOcrFileCompleteActivity(this, t.getId(), convertType);
                finish();
            }
            break;
        }
        super.processUIMessage(message);
    }

    // Polls the task status every few seconds until it is converted or failed.
    private void getTaskStatus() {
        // Each round runs as a new job and schedules the next by calling itself after a
        // four-second sleep, so only one round is pending at a time. Statuses other than converted
        // or failed, an empty list and an error response all just wait for the next round.
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<FileTaskData>> responseBean = HttpManager.taskStatus(fileTask);
            if (responseBean.isOk()) {
                List<FileTaskData> data = responseBean.getData();
                if (data.size() > 0) {
                    FileTaskData ft = data.get(0);
                    if (ft.getStatus() == FileTaskStatusEnum.CONVERTED) {
                        postUIMessage(MSG_FILE_CONVERTED, 0, 0, ft);
                        fileTask = ft;
                        downloadFile();
                        shouldLoading.set(false);
                    } else if (ft.getStatus() == FileTaskStatusEnum.CONVERT_FAILED) {
                        // The local row is marked failed on the database thread, while the UI is
                        // told at once.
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
                getTaskStatus();
            }
        });
    }

    // Picks a numbered file name when the default one already exists.
    String getSavePath(FileTaskData fileTaskData) {
        // Tries the default name first, then numbered variants from index 1 upward; if the default
        // and index 1 are taken, it returns the name for index 2. After index 99 it stops and
        // returns the last candidate, even if that file exists.
        String savedPath = PathUtil.getConvertedFileDir() + File.separator + fileTask.getConvertedSavedFileName();
        int index = 1;
        while (new File(savedPath).exists() && index < 100) {
            savedPath = PathUtil.getConvertedFileDir() + File.separator + fileTaskData.getConvertedSavedFileName(index);
            index++;
        }
        return savedPath;
    }

    private void downloadFile() {
        // Runs off the UI thread; each failed attempt sleeps five seconds and resubmits itself
        // while shouldDownload is set.
        AppExecutors.runOnMulti(() -> {
            String savedPath = getSavePath(fileTask);
            boolean dowloadSuccess = HttpManager.downloadTaskFile(fileTask, savedPath);
            if (dowloadSuccess) {
                // On success the stored row gets the DOWNLOADED status, the final path and the
                // file name after the last separator, and the UI message is posted only after the
                // update.
                AppExecutors.runDbThread(() -> {
                    Task t = WxRApplication.getDatabase().taskDao().getById(fileTask.getId());
                    t.setStatus(FileTaskStatusEnum.DOWNLOADED.name());
                    t.setSavedPath(savedPath);
                    t.setFilename(savedPath.substring(savedPath.lastIndexOf(File.separator) + 1));
                    WxRApplication.getDatabase().taskDao().updateAll(t);
                    postUIMessage(MSG_FILE_DOWNLOADED, 0, 0, t);
                });
            } else {
                if (shouldDownload.get()) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    downloadFile();
                }
            }
        });
    }

    private void parseArguments() {
        Intent intent = getIntent();
        String converttypename = intent.getStringExtra(EXTRA_CONVERT_TYPE);
        // valueOf throws if the convert type extra is missing or unknown, so callers must always
        // pass a valid name; the three lists may each be null.
        convertType = AbilityEnum.valueOf(converttypename);
        filePaths = intent.getStringArrayListExtra(EXTRA_FILE_PATH_LSIT);
        files = intent.getParcelableArrayListExtra(EXTRA_CONTENT_RESOLOVE_FILE_LSIT);
        images = intent.getParcelableArrayListExtra(EXTRA_IMAGE_URIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing both flags ends the poll and retry loops after their current round; a request
        // already in progress still runs to its end.
        shouldLoading.set(false);
        shouldDownload.set(false);
    }

    /**
     * Caches the thumbnail and size views of one grid cell so binding does not look them up again.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final TextView tvFileSize;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }
    }

    public static class ImageListAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        /**
         * Raw list whose items are either ContentResolveFile or String paths; onBindViewHolder
         * checks the type of each item.
         */
        private ArrayList files = new ArrayList();
        private Context context;

        public ImageListAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.rv_ocr_image_item, parent, false);
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            Object o = files.get(position);
            if ((o instanceof ContentResolveFile)) {
                // A ContentResolveFile supplies both its path for the thumbnail and its stored
                // size, which is shown as plain text.
                GlideApp.with(context).load(((ContentResolveFile) o).getFilePath()).into(holder.ivImage);
                holder.tvFileSize.setText(((ContentResolveFile) o).getFileSize() + "");
            } else if (o instanceof String) {
                String filePath = (String) o;
                GlideApp.with(context).load(o.toString()).into(holder.ivImage);
                // For a path, the size is read from the file on disk at bind time and shown as a
                // raw byte count.
                holder.tvFileSize.setText(new File(filePath).length() + "");
            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public ArrayList getFiles() {
            return files;
        }

        public ImageListAdapter setFiles(ArrayList files) {
            // Keeps the given list itself rather than a copy and returns the adapter for chaining;
            // callers must call notifyDataSetChanged afterwards.
            this.files = files;
            return this;
        }
    }
}
