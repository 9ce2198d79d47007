/*
 * Shows the result screen after a document conversion. It reads the task id and conversion type
 * from the launching intent, fills the views, and lets the user open or share the output file. The
 * task row is fetched on the database executor; once loaded, a MSG_DATA_LOADED message reaches
 * processUIMessage, which sets the file name and swaps in the icon for the output format. Until
 * then task stays null, so the open and share handlers return without acting. Whether the hint
 * texts and the purchase button appear depends on CacheUtil.canUse for the conversion type.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;
import com.pribevel.wechatrestore.utils.ShareFileUtils;

import java.io.File;

public class ConvertFileCompleteActivity extends BaseActivity {

    public static final String EXTRA_TASK_ID = "EXTRA_TASK_ID";
    public static final String EXTRA_CONVERT_TYPE = "EXTRA_CONVERT_TYPE";

    /**
     * The what code for the load-finished message, posted from the database thread and matched in
     * processUIMessage.
     */
    private static final int MSG_DATA_LOADED = 302;

    private ImageView vfileIcon;
    private TextView tvBuyVip;
    private TextView tvViewFile;
    private TextView tvShareFile;
    private TextView tvFileName;
    private TextView tvVipCanConvertMore;
    private TextView tvVipOnlyFirst5Pages;

    private long taskId; // 任务ID
    private AbilityEnum convertType; //转换类型
    private Task task;//任务


    @Override
    protected int getLayoutId() {
        return R.layout.activity_convert_file_complete;
    }

    @Override
    protected void initView() {
        super.initView();
        // Must run before anything below reads convertType, which the purchase click lambda, the
        // icon lookup and the canUse check all do.
        parseArguments();
        setToolbarTitle("转换成功").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        vfileIcon = (ImageView) findViewById(R.id.vFileIcon);

        tvBuyVip = (TextView) findViewById(R.id.tvBuyVip);
        tvViewFile = (TextView) findViewById(R.id.tvViewFile);
        tvShareFile = (TextView) findViewById(R.id.tvShareFile);
        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvVipCanConvertMore = (TextView) findViewById(R.id.tvVipCanConvertMore);
        tvVipOnlyFirst5Pages = (TextView) findViewById(R.id.tvVipOnlyFirst5Pages);

        //购买会员免费转换
        tvBuyVip.setOnClickListener(view -> goBuyProductActivity(convertType.getProductType(), "购买文档转换服务" ,true));
        //查看文件
        tvViewFile.setOnClickListener(view -> {
            openFile();
        });
        //分享
        tvShareFile.setOnClickListener(view -> {
            shareFile();
        });


//        初始化文件图标
        int fileIcon = FileUtil.getFileIconByExtension
                (convertType.getSrcFileType().getFileExtensionWithDot().get(0));
        // When the first source extension has no dedicated icon, fall back to whatever
        // FileUtil.getFileIcon returns for this argument.
        if (fileIcon == R.drawable.ic_f_unknown) {
            fileIcon = FileUtil.getFileIcon("'");
        }
        vfileIcon.setImageResource(fileIcon);


        // Users allowed this conversion see only a success line. Others see the page cap from the
        // login data and the purchase button.
        if (CacheUtil.canUse(convertType)) {//可以使用
            tvVipCanConvertMore.setVisibility(View.GONE);
            tvVipOnlyFirst5Pages.setVisibility(View.VISIBLE);
            tvBuyVip.setVisibility(View.GONE);
            tvVipOnlyFirst5Pages.setText("转换成功");
        } else {//不能使用
            tvVipCanConvertMore.setVisibility(View.VISIBLE);
            tvVipOnlyFirst5Pages.setVisibility(View.VISIBLE);
            tvBuyVip.setVisibility(View.VISIBLE);
            tvVipOnlyFirst5Pages.setText("由于未开通会员,只享受前" + CacheUtil.getLoginData().getNoVipMaxPageCount() + "页转换");
        }

        //加载数据
        AppExecutors.runDbThread(()->{
            // This runs off the UI thread, so it only assigns task; views are touched later, when
            // the posted message is handled.
            task = WxRApplication.getDatabase().taskDao().getById(taskId);
            postUIMessage(MSG_DATA_LOADED);
        });
    }

    private void openFile() {
        // task is assigned only once the database load finishes; a tap before then does nothing.
        if (task == null) {
            return;
        }
        // The saved output may have been removed since conversion, so existence is checked before
        // opening.
        if (new File(task.getSavedPath()).exists()) {
            // Abilities whose name ends in TO_IMAGE go to the image-list screen with the saved
            // path. Any other output is handed to OpenFileUtil.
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
        if (task == null) {
            return;
        }
        ShareFileUtils.shareFile(this, task.getSavedPath());
    }

    @Override
    public void processUIMessage(Message msg) {
        switch (msg.what) {
            case MSG_DATA_LOADED: {//数据加载完成
                // Maps the stored ability name back to the enum to pick the output file's icon.
                // This replaces the source-type icon set in initView.
                AbilityEnum ability = AbilityEnum.valueOf(task.getAbility());
                int fileIcon = FileUtil.getFileIconByExtension(ability.getFileExtension());
                if (fileIcon == R.drawable.ic_f_unknown) {
                    fileIcon = FileUtil.getFileIcon("'");
                }
                tvFileName.setText(task.getFilename());
                vfileIcon.setImageResource(fileIcon);
            }
                break;
        }
        // The base class still receives every message, including the one handled here.
        super.processUIMessage(msg);
    }

    private void parseArguments() {
        Intent intent = getIntent();
        // A missing id extra yields 0.
        this.taskId = intent.getLongExtra(EXTRA_TASK_ID, 0);
        String converttypename = intent.getStringExtra(EXTRA_CONVERT_TYPE);
        // Enum valueOf throws if the extra is absent or is not an exact constant name, so callers
        // must start this activity with a valid type name.
        this.convertType = AbilityEnum.valueOf(converttypename);
    }
}
