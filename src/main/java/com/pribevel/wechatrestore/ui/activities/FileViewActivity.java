/*
 * Shows one file by name and icon and offers to open it in another app or copy it into the
 * file-recover directory. initView reads the path and two flags from the intent, hides the recover
 * button for files that came from recovery, and wires both buttons. Recovery copies the file under
 * a timestamped name on the database executor and posts MessageFileRecoverComplete. The
 * main-thread subscriber turns that event into a toast with the new path. EventBus registration in
 * initView and unregistration in onDestroy bracket this exchange.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.OpenFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileViewActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_view;
    }

    /**
     * Intent flag keys; both read as false when absent.
     */
    public static final String ARG_CAN_RECOVER_FILE = "ARG_CAN_RECOVER_FILE";
    public static final String ARG_IS_FROM_RECOVERED = "ARG_IS_FROM_RECOVERED";


    private String filepath;
    private ImageView vfileIcon;
    private TextView tvFileName;
    private TextView tvbtnViewFile;
    private TextView tvbtnRecoverFile;
    private TextView tvbtnOpenFileRecoverDir;
    private boolean canRecoverFile;

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("查看文件").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        EventBus.getDefault().register(this);
        vfileIcon = (ImageView) findViewById(R.id.vFileIcon);
        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvbtnViewFile = (TextView) findViewById(R.id.tvbtnViewFile);
        tvbtnRecoverFile = (TextView) findViewById(R.id.tvbtnRecoverFile);
        Intent intent = getIntent();
        if (intent != null) {
            // The filepath extra must be present, since new File below throws NullPointerException
            // on a null path.
            filepath = intent.getStringExtra("filepath");
            canRecoverFile = intent.getBooleanExtra(ARG_CAN_RECOVER_FILE,false);
            isFromRecovered = intent.getBooleanExtra(ARG_IS_FROM_RECOVERED,false);
            if(isFromRecovered){
                tvbtnRecoverFile.setVisibility(View.GONE);
            }
            File file = new File(filepath);
            tvFileName.setText(file.getName());
            // The extension-based icon is tried first; only the unknown-file icon triggers a
            // second lookup by full path.
            int icon = FileUtil.getFileIconByExtension(FileUtil.getFileExtension(filepath));
            if(icon == R.drawable.ic_f_unknown){
                icon = FileUtil.getFileIcon(filepath);
            }
            vfileIcon.setImageResource(icon);
        }
        tvbtnRecoverFile.setOnClickListener(v ->{
            // The permission comes only from the intent flag; without it the purchase tip is shown
            // instead.
            if(canRecoverFile) {
                if (!new File(filepath).exists()) {
                    showToast("无法恢复文件。文件不存在或者已被彻底删除。");
                    return;
                }
                showPgDialog("请稍候", "正在恢复文件，请稍候...");
                AppExecutors.runDbThread(() -> {
                    String name = new File(filepath).getName();
                    // A millisecond timestamp keeps repeated recoveries from colliding: report.pdf
                    // becomes report_ plus 17 digits plus .pdf, and a name without a dot gets the
                    // suffix at the end.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    String time = sdf.format(new Date(System.currentTimeMillis()));
                    int i = name.lastIndexOf(".");
                    if (i == -1) {
                        name = name + "_" + time;
                    } else {
                        name = name.substring(0, i) + "_" + time + name.substring(i);
                    }

                    String newpath = PathUtil.getFileRecoverDir() + File.separator + name;
                    FileUtil.copyFile(filepath, newpath);
                    // Posted from the background thread; the subscriber receives it on the main
                    // thread.
                    postEvent(new MessageFileRecoverComplete(newpath));
                });
            }else{
                NavigateUtil.showBuyVipTip(this, ProductTypeEnum.TYPE_FILE_RECOVER,"购买文档恢复服务");
            }
        });
        tvbtnViewFile.setOnClickListener(v ->{
            // Past the fixed epoch-second threshold, opening shows the purchase tip unless
            // CacheUtil.canViewChat or CacheUtil.canRecoverFile returns true.
            if((System.currentTimeMillis()/1000>=1552974002L) && !CacheUtil.canViewChat() && !CacheUtil.canRecoverFile()){
                NavigateUtil.showBuyVipTip(this,ProductTypeEnum.TYPE_FILE_RECOVER,"购买文档恢复服务");
                return;
            }
            if (!new File(filepath).exists()) {
                showToast("无法打开文件。文件不存在或者已被彻底删除。");
                return;
            }
            Intent openFileIntent = OpenFileUtil.getOpenFileIntent(filepath);
            // getAndSet lets only the tap that flips redirecting from false to true continue, so
            // while it stays true further taps do nothing, not even the no-app toast.
            if (!redirecting.getAndSet(true)) {
                if (openFileIntent == null) {
                    showToast("无法打开文件");
                } else {
                    startActivity(openFileIntent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Set from ARG_IS_FROM_RECOVERED; true hides the recover button.
     */
    private boolean isFromRecovered;

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onFileRecoverComplete(MessageFileRecoverComplete data){
        dismissPgDialog();
        showToast("文件已恢复至："+data.newpath);
    }
    /**
     * Event carrying the destination path of a finished copy, shown in the toast.
     */
    public class MessageFileRecoverComplete{
        public final String newpath;

        public MessageFileRecoverComplete(String newpath) {
            this.newpath = newpath;
        }
    }
}
