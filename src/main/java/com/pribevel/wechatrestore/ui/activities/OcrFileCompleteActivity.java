/*
 * Shows the OCR result of one stored task page by page, with the editable text beside the matching
 * image from the task's original zip. parseArguments reads the task id and ability from the
 * intent, then a database-thread job loads the Task and its ZipItemOrder rows, unzips the original
 * file, splits the saved text on PAGE_BREAKER into pageTextList and posts MSG_DATA_LOADED.
 * processUIMessage then shows the page at pageIndex. Edits are written back to the saved file, and
 * the buttons export the joined pages to Word or PDF through HttpManager, copy the text, share or
 * open the file, or go to translation. Background jobs report back only through postUIMessage
 * codes handled in processUIMessage.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.ClipData;
import android.content.Intent;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ShareFileUtils;
import com.pribevel.wechatrestore.utils.TextUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OcrFileCompleteActivity extends BaseActivity {
    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    /**
     * The value must be the exact name of an AbilityEnum constant, because parseArguments passes
     * it to valueOf.
     */
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    private long taskId;
    private Task task;
    private EditText etText;
    private TextView tvBuyVip, tvViewFile, tvShareFile, tvCopyText, tvPreImage, tvNextImage, tvTranslate;
    private SegmentedGroup segmentedGroup;
    private View ll_page;
    private List<String> pageTextList = new ArrayList<>();
    /**
     * Pages are joined and split on this exact line in both the saved file and the exported text;
     * for example, three pages are stored as p1 + breaker + p2 + breaker + p3.
     */
    private static final String PAGE_BREAKER = "==123_PAGE_BREAKER_PAGE_BREAKER_123==\n";
    /**
     * Indexes pageTextList and, when the zip has more than one item, zipItemOrders at the same
     * position.
     */
    private int pageIndex = 0;
    private ImageView ivImage;
    /**
     * Assigned on the database thread before MSG_DATA_LOADED is posted; updateUIByIndex reads it
     * afterwards.
     */
    private File unzipDir;
    private List<ZipItemOrder> zipItemOrders;
    private AbilityEnum convertType;
    private TextView tvAll2Word, tvAll2Pdf;
    /**
     * These codes pass from background jobs through postUIMessage to the switch in
     * processUIMessage.
     */
    private static final int MSG_DATA_LOADED = 302;
    private static final int MSG_EXPORT_WORD_SUCCESS = 870;
    private static final int MSG_EXPORT_WORD_ERROR = 955;
    private static final int MSG_EXPORT_PDF_SUCCESS = 582;
    private static final int MSG_EXPORT_PDF_ERROR = 845;
    private static final int MSG_FILE_NOT_FOUND = 416;

    protected int getLayoutId() {
        return R.layout.activity_ocr_file_complete;
    }

    protected void initView() {
        super.initView();
        // Must run first, since the buy button reads convertType.
        parseArguments();
        setToolbarTitle("转换成功").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvBuyVip = (TextView) findViewById(R.id.tvBuyVip);
        tvViewFile = (TextView) findViewById(R.id.tvViewFile);
        tvShareFile = (TextView) findViewById(R.id.tvShareFile);
        tvCopyText = (TextView) findViewById(R.id.tvCopyText);
        tvPreImage = (TextView) findViewById(R.id.tvPreImage);
        tvNextImage = (TextView) findViewById(R.id.tvNextImage);
        tvTranslate = (TextView) findViewById(R.id.tvTranslate);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented2);
        ll_page = findViewById(R.id.ll_page);
        etText = (EditText) findViewById(R.id.etText);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        tvAll2Word = (TextView) findViewById(R.id.tvAll2Word);
        tvAll2Pdf = (TextView) findViewById(R.id.tvAll2Pdf);
        // Only the text editor's visibility changes; the image view stays as it is in both modes.
        segmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbtnText:
                    etText.setVisibility(View.VISIBLE);
                    break;
                case R.id.rbtnImage:
                    etText.setVisibility(View.GONE);
                    break;
            }
        });
        tvBuyVip.setOnClickListener((v) -> {
            goBuyProductActivity(convertType.getProductType(), "购买文字识别服务", true);
        });
        tvViewFile.setOnClickListener((v) -> {
            openFile();
        });
        tvShareFile.setOnClickListener((v) -> {
            shareFile();
        });
        tvPreImage.setOnClickListener((v) -> {
            // Both page buttons keep pageIndex within 0..size-1 and show a toast at either end
            // instead of moving.
            if (pageIndex > 0) {
                pageIndex--;
                updateUIByIndex();
            } else {
                showToast("已经是第一张了");
            }
        });
        tvNextImage.setOnClickListener((v) -> {
            if (pageIndex < pageTextList.size() - 1) {
                pageIndex++;
                updateUIByIndex();
            } else {
                showToast("已经是最后一张了");
            }
        });
        tvAll2Word.setOnClickListener((v) -> {
            if (task == null) {
                return;
            }
            // The text is joined on the UI thread before the job starts, so edits made during the
            // export don't change what is sent.
            String text = TextUtils.join(PAGE_BREAKER, pageTextList);
            showPgDialog("提示", "正在导出,请稍后...");
            AppExecutors.runOnMulti(() -> {
                //导出全部文本为word
                DataResponse<String> res = HttpManager.exportWord(text);
                if (res.isOk()) {
                    //保存到原文件同目录
                    String exportWordPath = getExportWordPath();
                    // The export response's data is what downloadFile fetches, and the result is
                    // written beside the saved text file.
                    if (HttpManager.downloadFile(res.getData(), exportWordPath)) {
                        postUIMessage(MSG_EXPORT_WORD_SUCCESS, 0, 0, exportWordPath);
                    } else {
                        // No obj is sent here, so processUIMessage shows the plain failure toast;
                        // the branch below adds the server message.
                        postUIMessage(MSG_EXPORT_WORD_ERROR);

                    }
                } else {
                    //error
                    postUIMessage(MSG_EXPORT_WORD_ERROR, 0, 0, res.getMessage());
                }
            });

        });
        tvAll2Pdf.setOnClickListener((v) -> {
            if (task == null) {
                return;
            }
            // Same flow as the Word export, with the PDF endpoint, path and message codes.
            String text = TextUtils.join(PAGE_BREAKER, pageTextList);
            showPgDialog("提示", "正在导出,请稍后...");
            AppExecutors.runOnMulti(() -> {
                //导出全部文本为pdf
                DataResponse<String> res = HttpManager.exportPdf(text);
                if (res.isOk()) {
                    //保存到原文件同目录
                    String exportPdfPath = getExportPdfPath();
                    if (HttpManager.downloadFile(res.getData(), exportPdfPath)) {
                        postUIMessage(MSG_EXPORT_PDF_SUCCESS, 0, 0, exportPdfPath);
                    } else {
                        postUIMessage(MSG_EXPORT_PDF_ERROR);

                    }
                } else {
                    //error
                    postUIMessage(MSG_EXPORT_PDF_ERROR, 0, 0, res.getMessage());
                }
            });
        });
        tvCopyText.setOnClickListener((v) -> {
            // Before Honeycomb only the text-only android.text ClipboardManager exists; newer
            // versions use ClipData. The toast appears in either case, even when no clipboard
            // service was returned.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(etText.getText().toString());
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("Copied Text", etText.getText().toString());
                    clipboard.setPrimaryClip(clip);
                }
            }
            showToast("已复制");
        });
        tvTranslate.setOnClickListener((v) -> {
            if (task == null) {
                return;
            }
            // The stored ability string must be an AbilityEnum constant name for valueOf to
            // succeed.
            NavigateUtil.goOcrTranslateActivity(this, task.getId(), AbilityEnum.valueOf(task.getAbility()));
        });

        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //save current text when edit.
                if (pageIndex < 0 || pageIndex >= pageTextList.size()) return;
                // The page is replaced in place so the other pages keep their positions.
                pageTextList.remove(pageIndex);
                pageTextList.add(pageIndex, s.toString());
                // Joined here, where the list is edited; the whole file is rewritten on every
                // keystroke, on the db thread, so writes are queued rather than run on the UI thread.
                String text = TextUtil.join(pageTextList, PAGE_BREAKER);
                AppExecutors.runDbThread(() -> {
                    FileUtil.writeString(task.getSavedPath(), text);
                });
            }
        });

        // task, zipItemOrders, unzipDir and pageTextList are all assigned inside this job; the UI
        // waits for MSG_DATA_LOADED before it reads them.
        AppExecutors.runDbThread(() -> {
            //read data from database
            this.task = WxRApplication.getDatabase().taskDao().getById(taskId);
            this.zipItemOrders = WxRApplication.getDatabase().zipItemOrderDao()
                    .getByTaskId(task.getId());
            String zipFilePath = task.getOriginalFilePath();
            File zipFile = new File(zipFilePath);
            // When the zip is missing, task and zipItemOrders are already set but pageTextList
            // stays empty, so page navigation and the edit guard do nothing.
            if (!zipFile.exists()) {
                postUIMessage(MSG_FILE_NOT_FOUND);
                return;
            }
            Log.d("lhp", "zip file:" + zipFilePath);
            //解压到zip文件的同目录内
            //目录名由文件名哈希和修改时间组成
            String hashcode = "" + zipFile.getName().hashCode();
            String dirName = hashcode.replace("-", "a") +
                    new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(zipFile.lastModified()));
            File dir = new File(zipFile.getParent() + File.separator + dirName);
            if (dir.exists()) {
                //delete
                dir.delete();
            }
            Log.d("lhp", "unzip dir:" + dir.getAbsolutePath());
            unzipDir = dir;
            //解压
            ZipUtil.unzip(zipFile, unzipDir);

            //local data read then update ui
            pageTextList = Linq.of(FileUtil.readToString(task.getSavedPath())
                    .split(PAGE_BREAKER))
                    .toList();
            postUIMessage(MSG_DATA_LOADED);

        });

    }

    /**
     * Keeps the saved file name up to its last dot and adds a suffix in the same folder; for
     * example, scan.txt becomes scan-exportword.docx. The name must contain a dot.
     */
    private String getExportWordPath() {
        File file = new File(task.getSavedPath());
        String name = file.getName();
        String wordName = name.substring(0, name.lastIndexOf(".")) + "-exportword.docx";
        return file.getParent() + File.separator + wordName;
    }

    /**
     * Same rule as the Word path, giving for example scan-exportpdf.pdf.
     */
    private String getExportPdfPath() {
        File file = new File(task.getSavedPath());
        String name = file.getName();
        String wordName = name.substring(0, name.lastIndexOf(".")) + "-exportpdf.pdf";
        return file.getParent() + File.separator + wordName;
    }

    private void openFile() {
        // task is assigned only once the database load finishes; a tap before then does nothing.
        if (task == null) {
            return;
        }
        if (new File(task.getSavedPath()).exists()) {
            // For abilities whose name ends in TO_IMAGE, the saved path is shown in the zip image
            // list instead of being opened as one file.
            if (task.getAbility().endsWith("TO_IMAGE")) {
                NavigateUtil.goZipImageListActivity(this, task.getSavedPath());
            } else {
                OpenFileUtil.openFile(this, task.getSavedPath());
            }
        } else {
            showToast("文件不存在。");
        }
    }


    private void shareFile() {
        // task is null until the database load finishes, so a tap before then does nothing.
        if (task == null) {
            return;
        }
        ShareFileUtils.shareFile(this, task.getSavedPath());
    }

    @Override
    public void processUIMessage(Message message) {
        switch (message.what) {
            case MSG_DATA_LOADED:
                updateUIByIndex();
                break;
            case MSG_FILE_NOT_FOUND:
                showToast("文件不存在,可能已被删除");
                break;
            // obj carries the path of the downloaded file for the dialog's share and open actions.
            case MSG_EXPORT_WORD_SUCCESS:
                dismissPgDialog();
                String wordPath = message.obj.toString();
                showMDialog("温馨提示", "导出成功,文件已保存到:" + wordPath,
                        "分享文件", (dlg, which) -> {
                            ShareFileUtils.shareFile(this, wordPath);
                        }, "关闭", (dlg, which) -> {
                            dlg.dismiss();
                        }, "打开文件", (dlg, which) -> {
                            OpenFileUtil.openFile(this, wordPath);
                        }, false, false);

                break;
            case MSG_EXPORT_WORD_ERROR:
                dismissPgDialog();
                // obj is null when the download failed and holds the server's message when the
                // export call failed.
                if (message.obj == null) {
                    showToast("导出失败,请重试");
                } else {
                    showToast("导出失败,请重试." + message.obj.toString());
                }
                break;
            case MSG_EXPORT_PDF_SUCCESS:
                dismissPgDialog();
                String pdfPath = message.obj.toString();
                showMDialog("温馨提示", "导出成功,文件已保存到:" + pdfPath,
                        "分享文件", (dlg, which) -> {
                            ShareFileUtils.shareFile(this, pdfPath);
                        }, "关闭", (dlg, which) -> {
                            dlg.dismiss();
                        }, "打开文件", (dlg, which) -> {
                            OpenFileUtil.openFile(this, pdfPath);
                        }, false, false);

                break;
            case MSG_EXPORT_PDF_ERROR:
                dismissPgDialog();
                if (message.obj == null) {
                    showToast("导出失败,请重试");
                } else {
                    showToast("导出失败,请重试." + message.obj.toString());
                }
                break;
        }
        // The base class still gets every message after the local handling.
        super.processUIMessage(message);
    }

    private void updateUIByIndex() {
        // The page bar is hidden for zero or one page and is never shown again here.
        if (pageTextList.size() <= 1) {
            ll_page.setVisibility(View.GONE);
        }
        // Calling setText here triggers the TextWatcher, which rewrites the saved file with this
        // page's text.
        etText.setText(pageTextList.get(pageIndex));
        // With several zip items, the image is picked by pageIndex through the ordered filename;
        // otherwise the first plain file that listFiles returns is used, in no guaranteed order.
        if (zipItemOrders != null && zipItemOrders.size() > 1) {
            ZipItemOrder zipItemOrder = zipItemOrders.get(pageIndex);
            String imagePath = unzipDir.getAbsolutePath() + File.separator + zipItemOrder.getFilename();
            Log.d("lhp", "image path: " + imagePath);
            GlideApp.with(this).load(new File(imagePath)).into(ivImage);
        } else {
            //获取目录中第一张图片为缩略图
            File[] files = unzipDir.listFiles((f) -> f.isFile());
            if (files != null && files.length > 0) {
                File f = files[0];
                Log.d("lhp", "image path: " + f.getAbsolutePath());
                GlideApp.with(this).load(f).into(ivImage);
            }
        }

    }

    /**
     * A missing task id becomes 0, and valueOf throws if the ability extra is absent or is not a
     * constant name.
     */
    private void parseArguments() {
        Intent intent = getIntent();
        this.taskId = intent.getLongExtra(EXTRA_TASK_ID, 0);
        String converttypename = intent.getStringExtra(EXTRA_CONVERT_TYPE);
        this.convertType = AbilityEnum.valueOf(converttypename);
    }
}
