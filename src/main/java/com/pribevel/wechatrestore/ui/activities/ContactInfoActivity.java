/*
 * Shows a contact's avatar, display name, WeChat id and, when present, nickname, looked up in the
 * current user's data by the username extra. Text passes through a VipTextProcessor whose view
 * permission is refreshed from CacheUtil on each resume. The screen also offers purchase and chat
 * navigation.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.core.services.TextProcessor;
import com.pribevel.wechatrestore.core.services.VipTextProcessor;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.fragments.BaseFragment;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoActivity extends BaseActivity {

    private ImageView ivContactPic;
    private TextView tvContactName, tvContactWxId, tvContactPhone , tvContactNickName;
    private String username;
    private RContact rContact;
    private View vNoVipTip;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_info;
    }

    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    protected void initView() {
        // Without user or WeChat data the screen closes before finding views or reading the
        // intent.
        if (AppData.getCurrentUserData() == null) {
            finish();
            return;
        }
        if (AppData.getWxData() == null) {
            finish();
            return;
        }
        setToolbarTitle("详细资料").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        ivContactPic = (ImageView) findViewById(R.id.ivContactPic);
        tvContactName = (TextView) findViewById(R.id.tvContactName);
        tvContactPhone = (TextView) findViewById(R.id.tvContactPhone);
        tvContactWxId = (TextView) findViewById(R.id.tvContactWxId);
        tvContactNickName = (TextView) findViewById(R.id.tvContactNickName);
        vNoVipTip = findViewById(R.id.vNoVipTip);
        textProcessor = new VipTextProcessor();
        Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra("username");
            // rContact is null for a username with no stored contact; then no avatar is loaded and
            // the nickname row stays hidden.
            rContact = AppData.getCurrentUserData().getrContact(username);
            if (rContact != null) {
                // Glide shows the placeholder drawable until the thumbnail loads, and scales the
                // image with fitCenter.
                GlideApp.with(this).load(AppData.getCurrentUserData().getUserThumImgUrl(rContact.getUsername())).fitCenter().placeholder(R.drawable.afo).into(ivContactPic);
            }
        }
    }

    TextProcessor textProcessor;
    @Override
    protected void onResume() {
        super.onResume();
        tvContactName.setText(AppData.getCurrentUserData().getContactName(username));
        // The permission is set before any text is processed, so the id and nickname reflect the
        // current cached access.
        textProcessor.setCanViewText(CacheUtil.canViewChat());
        tvContactWxId.setText("微信号：" + textProcessor.processUsername(username));
        // The nickname row is shown only when the contact exists and both remark and nickname are
        // non-empty; otherwise it turns INVISIBLE and keeps its space.
        if (rContact != null && !TextUtils.isEmpty(rContact.getConRemark()) && !TextUtils.isEmpty(rContact.getNickname())) {
            tvContactNickName.setVisibility(View.VISIBLE);
            tvContactNickName.setText("昵称：" + textProcessor.processUsername(rContact.getNickname()));
        } else {
            tvContactNickName.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_zixun, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Bound from the layout through its View parameter; opens the purchase screen for the file
     * recovery product.
     */
    public void goPayActivity(View view){
        goBuyProductActivity( ProductTypeEnum.TYPE_FILE_RECOVER,"购买文档恢复服务",false);
    }

    /**
     * Opens the chat with this contact, using the username taken from the intent.
     */
    public void goChatMessage(View view){
        goChatMessageActivity(username,false);
    }
}
