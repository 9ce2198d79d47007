/*
 * Shows the recognised text of a conversion task page by page beside its machine translation, and
 * lets the user switch languages, edit and copy the translation, and export all translated pages
 * to a Word or PDF file. On start, a database-thread job loads the task, unzips the task's
 * original file next to itself, reads the saved text, splits it into pages on PAGE_BREAKER and
 * calls translate. Translations are cached in translatedMap under a source-to-target key. Worker
 * threads post integer codes that processUIMessage handles on the UI side, closing the progress
 * dialog and refreshing the page through updateUIByIndex. Edits to the translated field replace
 * the current page in the cached list and rewrite the joined text to a file named for the target
 * language.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.database.ZipItemOrder;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ShareFileUtils;
import com.pribevel.wechatrestore.utils.TextUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcrTranslateActivity extends BaseActivity {

    /**
     * Codes sent from worker threads through postUIMessage and routed by the switch in
     * processUIMessage, so each must differ from the others.
     */
    private static final int MSG_DATA_LOADED = 302;
    private static final int MSG_FILE_NOT_FOUND = 416;
    private static final int MSG_TRANSLATE_FAILED = 7;
    private static final int MSG_EXPORT_WORD_SUCCESS = 870;
    private static final int MSG_EXPORT_WORD_ERROR = 955;
    private static final int MSG_EXPORT_PDF_SUCCESS = 582;
    private static final int MSG_EXPORT_PDF_ERROR = 845;
    /**
     * Separator used both to split the saved text into pages and to join translated pages for
     * export and for the translation file; its trailing newline is part of the separator, so split
     * pages do not keep it.
     */
    private static final String PAGE_BREAKER = "==123_PAGE_BREAKER_PAGE_BREAKER_123==\n";
    private TextView tvSourceText;
    private TextView tvPreImage;
    private TextView tvNextImage;
    private View ll_page;
    private EditText etTranlatedText;
    private TextView tvBuyVip;
    private TextView tvViewFile;
    private TextView tvShareFile;
    private long taskId;
    private Task task;
    private TextView tvCopyText;
    private Spinner spinSource;
    private Spinner spinTarget;
    private String[] languages;
    /**
     * Replaced wholesale by the loading job; empty until then, which makes translate return at
     * once.
     */
    private List<String> pageTextList = new ArrayList<>();
    /**
     * Each list is read by page position with pageIndex, like pageTextList; synchronized because
     * worker threads put into it while the UI thread reads it.
     */
    private final Map<String, List<String>> translatedMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Kept within 0 to pageTextList.size() - 1 by the previous and next buttons.
     */
    private int pageIndex = 0;
    private String sourceLange = "zh-CN";
    private String targetLanguage = "en";
    private TextView tvAll2Word;
    private TextView tvAll2Pdf;
    private File unzipDir;
    private List<ZipItemOrder> zipItemOrders;

    /**
     * Plain concatenation, so "zh-CN" and "en" give "zh-CNtoen"; changing either language selects
     * a different cached list.
     */
    private String getTranslatedKey() {
        return sourceLange + "to" + targetLanguage;
    }

    private AbilityEnum convertType;
    /**
     * Holds the name of an AbilityEnum constant; parseArguments passes it to valueOf, which throws
     * on a missing or unknown name.
     */
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";
    /**
     * Holds the task's database id; getLongExtra falls back to 0 when it is absent.
     */
    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ocr_translate;
    }
    @Override
    protected void initView() {
        super.initView();

        // Must run first: the buy button reads convertType and the loading job below reads taskId.
        parseArguments();
        setToolbarTitle("转换成功")
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvBuyVip = (TextView) findViewById(R.id.tvBuyVip);
        tvViewFile = (TextView) findViewById(R.id.tvViewFile);
        tvShareFile = (TextView) findViewById(R.id.tvShareFile);
        tvCopyText = (TextView) findViewById(R.id.tvCopyText);
        tvPreImage = (TextView) findViewById(R.id.tvPreImage);
        tvNextImage = (TextView) findViewById(R.id.tvNextImage);
        ll_page = findViewById(R.id.ll_page);
        tvSourceText = (TextView) findViewById(R.id.tvSourceText);
        etTranlatedText = (EditText) findViewById(R.id.etTranlatedText);
        tvAll2Word = (TextView) findViewById(R.id.tvAll2Word);
        tvAll2Pdf = (TextView) findViewById(R.id.tvAll2Pdf);

        spinSource = (Spinner) findViewById(R.id.spinSource);
        spinTarget = (Spinner) findViewById(R.id.spinTarget);
        // Setting selections here fires the listeners below once laid out; translate waits for
        // the page text.
        spinSource.setSelection(1);
        spinTarget.setSelection(3);
        // The listeners index this array by spinner position, so its order has to match the
        // spinner entries.
        languages = getResources().getStringArray(R.array.languages);

        spinSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sourceLange = languages[position];
                // When this pair is already cached, translate posts MSG_DATA_LOADED at once, which
                // closes this dialog and refreshes the page.
                showPgDialog("温馨提示", "正在翻译,请稍候...");
                translate(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The target language also names the translation file and both export files, so
                // exports after a change go to new paths.
                targetLanguage = languages[position];
                showPgDialog("温馨提示", "正在翻译,请稍候...");
                translate(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvSourceText.setMovementMethod(new ScrollingMovementMethod());

        tvBuyVip.setOnClickListener(
                (view) -> {
                    goBuyProductActivity(convertType.getProductType(), "购买文字识别服务", true);
                }
        );

        tvViewFile.setOnClickListener(view -> openFile());
        tvShareFile.setOnClickListener(view -> shareFile());

        tvPreImage.setOnClickListener(
                (view) -> {
                    // Stops pageIndex from going below 0.
                    if (pageIndex > 0) {
                        pageIndex--;
                        updateUIByIndex();
                    } else {
                        showToast("已经是第一张了");
                    }
                }
        );
        tvNextImage.setOnClickListener(
                (view) -> {
                    // With zero or one page, size() - 1 is at most 0, so the index never moves
                    // past the last page.
                    if (pageIndex < pageTextList.size() - 1) {
                        pageIndex++;
                        updateUIByIndex();
                    } else {
                        showToast("已经是最后一张了");
                    }
                }
        );

        tvAll2Word.setOnClickListener(
                (view) -> {
                    // Null when the current pair has not finished translating, as after a failed
                    // translation; export needs a completed translation first.
                    List<String> translatedPageTextList = translatedMap.get(getTranslatedKey());
                    if (translatedPageTextList == null) {
                        showToast("翻译失败,请选择语言重试.");
                        return;
                    }
                    // Two pages "a" and "b" become "a" + PAGE_BREAKER + "b", so all pages go out
                    // as one string with their boundaries marked.
                    String text = android.text.TextUtils.join(PAGE_BREAKER, translatedPageTextList);
                    showPgDialog("提示", "正在导出,请稍后...");
                    // Runs off the UI thread; the outcome comes back as a message whose obj
                    // carries the saved path or an error text.
                    AppExecutors.runOnMulti(
                            () -> {
                                DataResponse<String> res = HttpManager.exportWord(text);
                                if (res.isOk()) {
                                    // Derived from the translation file name, e.g. doc-tran-en.txt
                                    // gives doc-tran-en-exportword.docx in the same folder.
                                    String exportWordPath = getExportWordPath();
                                    if (HttpManager.downloadFile(res.getData(), exportWordPath)) {
                                        postUIMessage(MSG_EXPORT_WORD_SUCCESS, 0, 0, exportWordPath);
                                    } else {
                                        // Posted without obj, so the handler shows only the
                                        // generic failure toast.
                                        postUIMessage(MSG_EXPORT_WORD_ERROR);
                                    }
                                } else {
                                    // The response message travels in obj and is appended to the
                                    // failure toast.
                                    postUIMessage(MSG_EXPORT_WORD_ERROR, 0, 0, res.getMessage());
                                }
                            }
                    );
                }
        );

        tvAll2Pdf.setOnClickListener(
                (view) -> {
                    // Same flow as the Word export, but the file is saved under the -exportpdf.pdf
                    // name.
                    List<String> translatedPageTextList = translatedMap.get(getTranslatedKey());
                    if (translatedPageTextList == null) {
                        showToast("翻译失败,请选择语言重试.");
                        return;
                    }
                    String text = android.text.TextUtils.join(PAGE_BREAKER, translatedPageTextList);
                    showPgDialog("提示", "正在导出,请稍后...");
                    AppExecutors.runOnMulti(
                            () -> {
                                DataResponse<String> res = HttpManager.exportPdf(text);
                                if (res.isOk()) {
                                    String exportPdfPath = getExportPdfPath();
                                    if (HttpManager.downloadFile(res.getData(), exportPdfPath)) {
                                        postUIMessage(MSG_EXPORT_PDF_SUCCESS, 0, 0, exportPdfPath);
                                    } else {
                                        postUIMessage(MSG_EXPORT_PDF_ERROR);
                                    }
                                } else {
                                    postUIMessage(MSG_EXPORT_PDF_ERROR, 0, 0, res.getMessage());
                                }
                            }
                    );
                }
        );


        tvCopyText.setOnClickListener(
                (view) -> {
                    // The SDK level decides which clipboard class is used; both branches copy the
                    // whole translated field, not just a selection.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(etTranlatedText.getText().toString());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // getSystemService can return null, and then nothing is copied, though the
                        // toast still shows.
                        if (clipboard != null) {
                            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", etTranlatedText.getText().toString());
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                    showToast("已复制");
                }
        );

        etTranlatedText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Fires for user edits and for setText in updateUIByIndex alike, so showing a page
                // also rewrites the file with its unchanged text.
                List<String> translatedPageTextList = translatedMap.get(getTranslatedKey());
                // Skips when the current pair has no cached list yet or the page index lies
                // outside it.
                if (translatedPageTextList != null && pageIndex >= 0 && pageIndex < translatedPageTextList.size()) {
                    // Removing and then adding at the same index replaces this page's entry in the
                    // cached list itself, so later page switches and exports see the edit.
                    translatedPageTextList.remove(pageIndex);
                    translatedPageTextList.add(pageIndex, s.toString());
                    // Joined here, where the list is edited, so the db thread never reads it.
                    String text = TextUtil.join(translatedPageTextList, PAGE_BREAKER);
                    AppExecutors.runDbThread(
                            () -> {
                                FileUtil.writeString(getTranlateTextFilePath(), text);
                            }
                    );
                }
            }
        });

        // Closed when the first translate result is handled in processUIMessage.
        showPgDialog();

        AppExecutors.runDbThread(
                () -> {
                    task = WxRApplication.getDatabase().taskDao().getById(taskId);
                    zipItemOrders = WxRApplication.getDatabase().zipItemOrderDao().getByTaskId(task.getId());
                    String zipFilePath = task.getOriginalFilePath();
                    File zipFile = new File(zipFilePath);
                    // Returns before unzipping or reading pages, so pageTextList stays empty and
                    // later spinner changes do not translate.
                    if (!zipFile.exists()) {
                        postUIMessage(MSG_FILE_NOT_FOUND);
                        return;
                    }
                    Log.d("lhp", "zip file:" + zipFilePath);
                    // The directory name is the file name's hash plus a 17-digit yyyyMMddHHmmssSSS
                    // stamp of the last-modified time; replace turns the minus sign of a negative
                    // hash into "a", e.g. hash -12345 gives a name starting "a12345".
                    String hashcode = zipFile.getName().hashCode() + "";
                    String unzipDirPath = hashcode + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(zipFile.lastModified()));
                    unzipDirPath = unzipDirPath.replace("-", "a");
                    // Created beside the zip file, in the same parent directory.
                    File unzipDir = new File(zipFile.getParent() + File.separator + unzipDirPath);
                    if (unzipDir.exists()) {
                        unzipDir.delete();
                    }
                    Log.d("lhp", "unzip dir:" + unzipDir.getAbsolutePath());
                    this.unzipDir = unzipDir;
                    ZipUtil.unzip(zipFile, unzipDir);

                    // split drops trailing empty strings, so "p1" + PAGE_BREAKER + "p2" +
                    // PAGE_BREAKER gives two pages, and text without the separator gives one page.
                    pageTextList = Linq.of(FileUtil.readToString(task.getSavedPath()).split(PAGE_BREAKER)).toList();
                    // First translation, now that pages exist; the spinner listeners' earlier
                    // calls returned early while the list was empty.
                    translate(false);
                }
        );
    }

    /**
     * Returns the cached list for the current pair unless forceReTrans is set; otherwise sends all
     * pages in one request on a worker thread and caches the result under the key taken before the
     * request.
     */
    private void translate(boolean forceReTrans) {
        // Returns without posting any message while pages are not loaded yet.
        if (pageTextList.isEmpty()) return;
        final String key = getTranslatedKey();
        if (translatedMap.containsKey(key) && !forceReTrans) {
            postUIMessage(MSG_DATA_LOADED);
        } else {
            AppExecutors.runOnMulti(
                    () -> {
                        DataResponse<List<String>> transRes = HttpManager.translate(pageTextList, sourceLange, targetLanguage);
                        if (transRes.isOk()) {
                            translatedMap.put(key, transRes.getData());
                            postUIMessage(MSG_DATA_LOADED);
                        } else {
                            postUIMessage(MSG_TRANSLATE_FAILED);
                        }
                    }
            );
        }
    }

    /**
     * Strips the last extension and adds the target language, e.g. /x/doc.txt with "en" gives
     * /x/doc-tran-en.txt; a name without a dot makes substring(0, -1) throw.
     */
    private String getTranlateTextFilePath() {
        File file = new File(task.getSavedPath());
        String name = file.getName().substring(0, file.getName().lastIndexOf("."));
        String newName = name + "-tran-" + targetLanguage + ".txt";
        return file.getParent() + File.separator + newName;
    }

    private String getExportWordPath() {
        File file = new File(getTranlateTextFilePath());
        String name = file.getName();
        String wordName = name.substring(0, name.lastIndexOf(".")) + "-exportword.docx";
        return file.getParent() + File.separator + wordName;
    }

    private String getExportPdfPath() {
        File file = new File(getTranlateTextFilePath());
        String name = file.getName();
        String wordName = name.substring(0, name.lastIndexOf(".")) + "-exportpdf.pdf";
        return file.getParent() + File.separator + wordName;
    }

    private void openFile() {
        if (new File(task.getSavedPath()).exists()) {
            // Abilities whose name ends in TO_IMAGE have their saved path shown in the zip image
            // list; others go to OpenFileUtil.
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
        ShareFileUtils.shareFile(this, task.getSavedPath());
    }

    @Override
    public void processUIMessage(Message message) {
        switch (message.what) {
            case MSG_FILE_NOT_FOUND: {
                showToast("文件不存在,可能已被删除");
                break;
            }
            case MSG_DATA_LOADED:
                dismissPgDialog();
                updateUIByIndex();
                break;
            case MSG_TRANSLATE_FAILED: {
                dismissPgDialog();
                showToast("翻译失败,请选择语言重试.");
                break;
            }
            case MSG_EXPORT_WORD_SUCCESS: {
                dismissPgDialog();
                // obj holds the path the export job saved the download to.
                String wordPath = message.obj.toString();
                showMDialog("温馨提示", "导出成功,文件已保存到:" + wordPath,
                        "分享文件", (dialog, which) -> {
                            ShareFileUtils.shareFile(OcrTranslateActivity.this, wordPath);
                        },
                        "关闭", (dialog, which) -> {
                            dialog.dismiss();
                        },
                        "打开文件", (dialog, which) -> {
                            OpenFileUtil.openFile(OcrTranslateActivity.this, wordPath);
                        },
                        false, false
                );
                break;
            }
            case MSG_EXPORT_WORD_ERROR: {
                dismissPgDialog();
                // obj is null when the download failed and holds the response message when the
                // export call itself failed.
                if (message.obj == null) {
                    showToast("导出失败,请重试");
                } else {
                    showToast("导出失败,请重试." + message.obj.toString());
                }
                break;
            }
            case MSG_EXPORT_PDF_SUCCESS: {
                dismissPgDialog();
                String pdfPath = message.obj.toString();
                showMDialog("温馨提示", "导出成功,文件已保存到:" + pdfPath,
                        "分享文件", (dialog, which) -> {
                            ShareFileUtils.shareFile(OcrTranslateActivity.this, pdfPath);
                        },
                        "关闭", (dialog, which) -> {
                            dialog.dismiss();
                        },
                        "打开文件", (dialog, which) -> {
                            OpenFileUtil.openFile(OcrTranslateActivity.this, pdfPath);
                        },
                        false, false
                );
                break;
            }
            case MSG_EXPORT_PDF_ERROR: {
                dismissPgDialog();
                if (message.obj == null) {
                    showToast("导出失败,请重试");
                } else {
                    showToast("导出失败,请重试." + message.obj.toString());
                }
                break;
            }
        }
        // Every message, handled here or not, is also passed on to the base class.
        super.processUIMessage(message);

    }

    private void updateUIByIndex() {
        // Page navigation is hidden when there is at most one page.
        if (pageTextList.size() <= 1) {
            ll_page.setVisibility(View.GONE);
        }
        // Reached only after translate, which returns early on an empty page list, so there is a
        // page at pageIndex.
        tvSourceText.setText(pageTextList.get(pageIndex));
        List<String> translatedPageTextList = translatedMap.get(getTranslatedKey());
        if (translatedPageTextList != null) {
            // This setText also triggers the TextWatcher on this field.
            etTranlatedText.setText(translatedPageTextList.get(pageIndex));
        }
    }

    private void parseArguments() {
        Intent intent = getIntent();
        taskId = intent.getLongExtra(EXTRA_TASK_ID, 0L);
        String converttypename = intent.getStringExtra(EXTRA_CONVERT_TYPE);
        // valueOf throws when the extra is missing or names no AbilityEnum constant.
        convertType = AbilityEnum.valueOf(converttypename);
    }
}
