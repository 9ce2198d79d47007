/*
 * Offers general text recognition on chosen images and shows a rotating notice of recent recovery
 * history. The toolbar action opens the product purchase screen for that recognition. Tapping the
 * button opens the Matisse picker, limited to one image for non-members and twenty for members.
 * The chosen files are compressed with Luban on a worker thread. The result comes back through
 * processUIMessage, which opens the file-select screen with both the original Uris and the
 * compressed paths. Each onResume fetches the history on a worker thread and starts
 * UpdateNoticeRunner, which reposts itself on uiHandler every five seconds.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.Glide4Engine;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import top.zibin.luban.Luban;

public class OCRFragment extends BaseFragment {

    private static final int REQUEST_CODE_CHOOSE_IMAGE_TO_COMMON_OCR = 0x2bb;
    private static final int MSG_IMAGE_COMPRESSED = 0x19a;
    /**
     * Set from the picker result in onActivityResult and forwarded unchanged with the compressed
     * paths once compression finishes.
     */
    List<Uri> mSelectedImages;
    private View rootView;
    private ImageView recoverMessagePic;
    private TextView tvRecoverMessage;
    /**
     * Replaced as a whole by each successful fetch; never appended to.
     */
    private List<RecoverHistoryData> historyData = new ArrayList<>();
    /**
     * Keeps growing across ticks; the runner takes it modulo the list size, so a shorter new list
     * still yields a valid index.
     */
    private int noticeIndex = 0;
    private static final int MSG_GET_RECOVERHISTORY_SUCCESS = 0x263;
    private TextView tvNotice;

    /**
     * Shows one history entry as contact, description and elapsed time, advances the index, then
     * schedules itself again. When the list is empty, it neither updates nor reposts, so the cycle
     * stops.
     */
    public Runnable UpdateNoticeRunner = new Runnable() {
        @Override
        public void run() {
            String fmtNotice = "";
            if (historyData.size() != 0) {
                // Example: with 3 entries and noticeIndex 4, entry 1 is shown.
                int index = noticeIndex % historyData.size();
                RecoverHistoryData recoverHistoryData = historyData.get(index);

                long timeElapse = System.currentTimeMillis() - recoverHistoryData.getTime();
                // Uses whole-unit truncation and takes the largest non-zero unit. For example, 90
                // minutes elapsed gives day 0 and hour 1, so "1小时前" is shown. Anything under one
                // minute still shows one minute.
                long day = timeElapse / (1000 * 60 * 60 * 24);
                long hour = timeElapse / (1000 * 60 * 60);
                long minite = timeElapse / (1000 * 60);
                String timeDesc = "";
                if (day > 0) {
                    timeDesc = day + "天前";
                } else if (hour > 0) {
                    timeDesc = hour + "小时前";
                } else if (minite > 0) {
                    timeDesc = minite + "分钟前";
                } else {
                    timeDesc = "1分钟前";
                }

                fmtNotice = recoverHistoryData.getContactPhone() + "  " + recoverHistoryData.getRecoverDesc() + "  " + timeDesc;
                tvNotice.setText(fmtNotice);
                noticeIndex++;
                // Removing a pending run before posting keeps a single chain alive, even when
                // run() is also called directly after each fetch.
                uiHandler.removeCallbacks(UpdateNoticeRunner);
                uiHandler.postDelayed(UpdateNoticeRunner, 1000 * 5);
            }

        }
    };

//////////////////////////////////////////////////////////////////////////////
//                               生命周期
//////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating this fragment's menu, so they are not
        // shown alongside it.
        menu.clear();
        inflater.inflate(R.menu.menu_ocr, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_buy_vip:
                NavigateUtil.goBuyProductActivity(getContext(), ProductTypeEnum.TYPE_OCR_COMMON, "购买文字识别会员");
                break;
        }
        // Always returns the base result, including for the handled purchase item.
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ocr, null, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        tvNotice = rootView.findViewById(R.id.tvNotice);

        View btnCommonOCR = rootView.findViewById(R.id.vbtnCommonOCR);
        btnCommonOCR.setOnClickListener(this::commonOCR);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setToolbarTitle(PublicUtil.getAppName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume. A successful fetch restarts the notice cycle through
        // MSG_GET_RECOVERHISTORY_SUCCESS.
        getRecoverHistory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolbarTitle(PublicUtil.getAppName());
        }
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        switch (message.what) {
            case MSG_IMAGE_COMPRESSED:
                // The list is the compressed output posted by the worker in onActivityResult.
                List<File> images = (List<File>) message.obj;
                List<String> imgpaths = Linq.of(images).map(f -> f.getAbsolutePath()).toList();
                // Passes the picker Uris together with the compressed absolute paths to the
                // file-select screen.
                NavigateUtil.goOcrFileSelectActivity(getContext(), AbilityEnum.OCR_COMMON_TEXT, (ArrayList) mSelectedImages, new ArrayList<>(imgpaths));
                break;
            case MSG_GET_RECOVERHISTORY_SUCCESS:
                UpdateNoticeRunner.run();
                break;
        }
    }

    /**
     * The limit is decided from the cached membership flag at the moment of the tap. Non-members
     * get a toast and a picker capped at one image.
     */
    public void commonOCR(View v) {
        //非会员最多识别一张
        int maxImageCount = 1;
        if (CacheUtil.isOcrCommonVip()) {
            maxImageCount=20;
        } else {
            showToast("非会员只能选1张图片进行识别");
        }

        // Counted multi-select of images, with camera capture through the app's file provider
        // authority. The result returns to onActivityResult under
        // REQUEST_CODE_CHOOSE_IMAGE_TO_COMMON_OCR.
        Matisse.from(this).choose(MimeType.ofImage()).countable(true).maxSelectable(maxImageCount).capture(true).captureStrategy(new CaptureStrategy(true, PublicUtil.getAppPackage() + ".fileprovider")).gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).thumbnailScale(0.5f).imageEngine(new Glide4Engine()).forResult(REQUEST_CODE_CHOOSE_IMAGE_TO_COMMON_OCR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE_TO_COMMON_OCR && resultCode == Activity.RESULT_OK) {
            mSelectedImages = Matisse.obtainResult(data);
            // Reads the picker's path list and converts each entry to a String path. If the extra
            // is missing, nothing is compressed and no screen opens.
            ArrayList<Parcelable> imagePaths = data.getParcelableArrayListExtra("extra_result_selection_path");
            ArrayList<String> imgpaths = new ArrayList<>();
            if (imagePaths != null) {
                for (int i = 0; i < imagePaths.size(); i++) {
                    String path = String.valueOf(imagePaths.get(i));
                    imgpaths.add(path);
                }

                //进行图片压缩
                List<File> photos = Linq.of(imgpaths).map(p -> new File(p)).toList();
                AppExecutors.runOnMulti(() -> {
                    try {
                        // Compression blocks, so it runs on the worker thread. Each call writes
                        // into a fresh directory from getPath. Files under the ignoreBy threshold
                        // are left uncompressed.
                        List<File> files = Luban.with(getContext()).load(photos).ignoreBy(200).setTargetDir(getPath()).get();
                        postUIMessage(MSG_IMAGE_COMPRESSED, 0, 0, files);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Recognition goes on with the images as they are.
                        postUIMessage(MSG_IMAGE_COMPRESSED, 0, 0, photos);
                    }
                });
                //进行图片压缩
            }
        }
    }

    /**
     * 照片压缩路径
     */
    String getPath() {
        // A random UUID with its dashes removed names a new subdirectory of the external cache
        // directory, so separate compression runs do not share output folders.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String path = getContext().getExternalCacheDir() + File.separator + uuid;
        File dir = new File(path);
        dir.mkdirs();
        return path;
    }


    public void getRecoverHistory() {
        // Failures are dropped silently, so historyData and the running notice cycle stay as they
        // were.
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<RecoverHistoryData>> recoveryHistory = HttpManager.getRecoveryHistory();
            if (recoveryHistory.isOk()) {
                historyData = recoveryHistory.getData();
                postUIMessage(MSG_GET_RECOVERHISTORY_SUCCESS);
            }
        });
    }

}
