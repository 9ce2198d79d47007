/*
 * Shows the stored conversation with the talker named in the intent. getChatMessage reads the
 * messages on the database thread, wraps them in ChatMessageLoaded and sends them through EventBus
 * to onGetChatMessage on the main thread. That handler fills the adapter and toggles the empty
 * tip. Whether message text can be viewed comes from CacheUtil.canViewChat and is applied again on
 * every resume; video and audio playback stop on pause.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ChatMessageAdapter;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatMessageActivity extends BaseActivity {

    private RecyclerView rvChatMessage;
    private ChatMessageAdapter chatMessageAdapter;
    private List<RMessage> chatMessages = new ArrayList<>();
    private String talker;
    private TextView tvEmptyMessageTip;
    private LinearLayout llTopTip;
    private Mp3Palyer mp3Palyer=new Mp3Palyer();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_message;
    }

    @Override
    protected void initView() {
        super.initView();
        // Without user or WeChat data the screen closes before registering with EventBus or
        // building any views.
        if (AppData.getCurrentUserData() == null || AppData.getWxData() == null) {
            finish();
            return;
        }
        // Registered before the load starts so a subscriber exists when ChatMessageLoaded is
        // posted; onDestroy unregisters.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            talker = intent.getStringExtra("talker");
            showPgDialog();
            AppExecutors.runDbThread(() -> {
                getChatMessage();
            });
        }

        setToolbarTitle(AppData.getCurrentUserData().getContactName(talker)).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        rvChatMessage = (RecyclerView) findViewById(R.id.rvMessage);
        llTopTip = (LinearLayout) findViewById(R.id.llTopTip);
        tvEmptyMessageTip = (TextView) findViewById(R.id.tvEmptyMessageTip);
        rvChatMessage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        chatMessageAdapter = new ChatMessageAdapter(this, AppData.getCurrentUserData().getUsername(), mp3Palyer,new VipTextProcessor());
        chatMessageAdapter.setCanViewMessage(CacheUtil.canViewChat());
        rvChatMessage.setAdapter(chatMessageAdapter);
        chatMessageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so a change to the cached view permission shows when the user
        // returns to this screen.
        chatMessageAdapter.setCanViewMessage(CacheUtil.canViewChat());
        chatMessageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the video player handled back itself, such as leaving
        // fullscreen; only otherwise does the activity close.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
        mp3Palyer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the database thread from initView, so it touches no views and hands the list over
     * through an event instead.
     */
    public void getChatMessage() {
        chatMessages = AppData.getCurrentUserData().getChatMessage(this, talker);
        postEvent(new ChatMessageLoaded(chatMessages));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetChatMessage(ChatMessageLoaded data) {
        chatMessageAdapter.setMessages(data.getMessages());
        chatMessageAdapter.notifyDataSetChanged();
        // With no messages the empty tip appears and the top tip is removed from the layout;
        // otherwise the empty tip turns INVISIBLE and keeps its space.
        if (chatMessageAdapter.getItemCount() == 0) {
            tvEmptyMessageTip.setVisibility(View.VISIBLE);
            llTopTip.setVisibility(View.GONE);
        } else {
            tvEmptyMessageTip.setVisibility(View.INVISIBLE);
            llTopTip.setVisibility(View.VISIBLE);
        }
        dismissPgDialog();

    }

    /**
     * The View parameter lets the layout bind it as a click handler; it opens the purchase screen
     * for the video recovery product.
     */
    public void goPayActivity(View view){
        goBuyProductActivity( ProductTypeEnum.TYPE_VIDEO_RECOVER,"购买视频恢复服务",false);
    }

    /**
     * Event type that carries the loaded list; EventBus routes it to onGetChatMessage by this
     * class.
     */
    public class ChatMessageLoaded {
        private List<RMessage> messages;

        public ChatMessageLoaded(List<RMessage> messages) {
            this.messages = messages;
        }

        public List<RMessage> getMessages() {
            return messages;
        }
    }

}
