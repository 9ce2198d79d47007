/*
 * Lists voice files found by a background finder in a four-column grid and copies the ones the
 * user selects into the recovered-voice directory. initView builds the grid, picks a finder from
 * the intent extra and starts it under a progress dialog. The finder reports back through
 * onFileFind and onFindComplete, which pass its array to VoiceListAdapter and update the title
 * count. Selection changes return through onImageSelectChanged. Recovery copies files in a task
 * handed to AppExecutors.runOnMulti, then a MessageRecoverImageComplete event brings control back
 * to close the dialog and clear the selection.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVoiceFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceListActivity extends BaseActivity implements FileFinder.FileFindListener, VoiceListAdapter.ImageSelectChangedListener{

    private RecyclerView rvImageList;
    private VoiceListAdapter adapter ;
    private TextView tvbtnSelectAll,tvbtnRecover, tvSelectCount,tvbtnRecoveredImage;
    private VoiceFinder weixinVoiceFinder;
    /**
     * One player shared with the adapter, so onPause here can stop playback that a row started.
     */
    private Mp3Palyer2 mp3Palyer=new Mp3Palyer2();

    /**
     * Intent extra key; the scan-all finder is chosen only when the extra's value equals this same
     * string, ignoring case.
     */
    public static final String EXTRA_SCAN_ALL="EXTRA_SCAN_ALL";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicelist;
    }

    @Override
    protected void initView() {
        super.initView();
        // Registered here and unregistered in onDestroy; onImageRecoverComplete receives the
        // completion event only while registered.
        EventBus.getDefault().register(this);
        setToolbarTitle("全部语音").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll=(TextView)findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover=(TextView)findViewById(R.id.tvbtnRecover);
        tvSelectCount=(TextView)findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage=(TextView)findViewById(R.id.tvbtnRecoveredImage);

        rvImageList=(RecyclerView)findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));

        adapter=new VoiceListAdapter(this,false,mp3Palyer);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //如果RecyclerView停止滑动，则恢复Glide加载图片
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });

        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                //这里如果velocityY的绝对值超过了一定值，我们就暂停加载图片。
                //velocityX，velocityY是用户手指滑动屏幕的速度，单位是像素每秒
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }

                // Returning false lets RecyclerView carry on with its normal fling handling.
                return false;
            }
        });


        showPgDialog("加载语音文件","正在加载语音文件，请稍候...");
        // With no extras, or with any other value, WeixinVoiceFinder is used. Every branch assigns
        // the finder, and onDestroy relies on that because it calls destroy without a null check.
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            String scanAll= getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if(EXTRA_SCAN_ALL.equalsIgnoreCase(scanAll)){
                weixinVoiceFinder=new VoiceFinder("allvoicelist");
            }else{
                weixinVoiceFinder=new WeixinVoiceFinder("wxviocelist");
            }

        }else{
            weixinVoiceFinder=new WeixinVoiceFinder("wxviocelist");
        }
        // The listener is attached before startFind so the callbacks from the search reach this
        // activity.
        weixinVoiceFinder.setFileFindListener(this);
        weixinVoiceFinder.startFind();



        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));

        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredVoiceActivity(VoiceListActivity.this));



    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        weixinVoiceFinder.destroy();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playback started from the grid when the activity leaves the foreground.
        mp3Palyer.stop();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        // The finder passes its growing array on each hit; the adapter announces only positions
        // beyond those it already shows.
        adapter.addVoices(list);
        setToolbarTitle("全部语音("+totalCount+"个)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        // The final hand-off of the full array closes the loading dialog; the title keeps the last
        // count from onFileFind.
        adapter.addVoices(allImgs);
        dismissPgDialog();
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {
        tvSelectCount.setText("已选择"+selectCount+"张");
    }

    public void onSelectAllClick(View v){
        // The label text doubles as the toggle state. "全选" selects every loaded voice and switches
        // the label; any other text clears the selection and restores "全选".
        if(tvbtnSelectAll.getText().equals("全选")){
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        }else{
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    /**
     * Marker event with no data; its type alone routes it to onImageRecoverComplete.
     */
    public class MessageRecoverImageComplete{

    }

    /**
     * MAIN thread mode lets this method touch the dialog and adapter even though the event is
     * posted from the copy task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data){

        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();

    }

    public void onRecoverClick(View v){
        if(adapter.getSelectedImages().size()==0){
            showToast("请选择要恢复的语音。");
            return;
        }

        // The purchase screen opens only when neither the free period nor the voice entitlement
        // applies. Returning here happens before any progress dialog is shown.
        if(!CacheUtil.isFreeTime()&&!CacheUtil.canRecoverVoice()){
            this.goBuyProductActivity(ProductTypeEnum.TYPE_VOICE_RECOVER, "购买语音恢复服务",false);
            return;
        }


        showPgDialog("恢复语音","正在恢复语音，请稍候...");


        // The selection is read inside the task, after the progress dialog is already showing.
        AppExecutors.runOnMulti(() -> {
            Collection<File> selectedImages=adapter.getSelectedImages();

            for(File f:selectedImages){
                ExtFile extFile=(ExtFile)f;
                // Each copy gets a fresh name of 32 hex digits (a UUID with its four dashes
                // removed) plus the source extension, such as .amr. This means repeated recoveries
                // of the same file do not overwrite each other.
                String filename= UUID.randomUUID().toString().replace("-","")+extFile.getExtension();
                String recoveredImgpath= PathUtil.getRecoveredVoiceDir()+File.separator+filename;
                FileUtil.copyFile(f.getAbsolutePath(),recoveredImgpath);
            }
            // Posted once the loop ends; the subscriber then closes the dialog and clears the
            // selection.
            postEvent(new MessageRecoverImageComplete());
        });




    }

}
