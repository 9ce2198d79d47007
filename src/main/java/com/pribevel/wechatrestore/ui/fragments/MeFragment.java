/*
 * Shows the signed-in user's ID and membership status and links to the user agreement, privacy
 * policy and about pages. Cached login data is drawn first when the view is built. A background
 * login with the stored username and password then refreshes the cache and posts the result back
 * through the base fragment's UI message mechanism. processUIMessage routes that result to
 * initUserInfo on success or to onLoginFailed on failure. Both of those methods write to
 * tvVipInfo, so they need initView to have run.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.AboutMeActivity;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;
import com.pribevel.wechatrestore.utils.TimeUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;
import com.pribevel.wechatrestore.utils.UserUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeFragment extends BaseFragment {
    private View rootView;
    /**
     * Assigned in initView. initUserInfo and onLoginFailed write to it, so it must be set before
     * either of them runs.
     */
    private TextView tvVipInfo;

    private static final int MSG_LOGIN_FAILED = 0x22f;
    private static final int MSG_LOGIN_SUCCESS = 0x2b;


    public MeFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("我的");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_me, null, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolbarTitle("我的");
            // Re-reads the cache each time the fragment is shown again, so the text follows
            // whatever the latest successful login stored.
            initUserInfo(CacheUtil.getLoginData());

        }
    }

    private void initView(View rootView) {


        // Read once here and reused both for the ID label and for the background login below.
        String username = UserUtil.getUsername();
        TextView tvAppName = rootView.findViewById(R.id.tv_app_name);
        tvAppName.setText(PublicUtil.getAppName() + "-用户中心");

        TextView tvUserId = rootView.findViewById(R.id.tv_user_id);
        tvUserId.setText("ID: " + username);

        tvVipInfo = rootView.findViewById(R.id.tv_vip_info);

        View llUserAgreenment = rootView.findViewById(R.id.ll_user_agreenment);
        llUserAgreenment.setOnClickListener(view -> NavigateUtil.goWebViewActivity(getContext(), "用户协议", "file:///android_asset/user_agreement.html"));

        View llPrivacyPolicy = rootView.findViewById(R.id.ll_privacy_policy);
        llPrivacyPolicy.setOnClickListener(view -> NavigateUtil.goWebViewActivity(getContext(), "隐私协议", "file:///android_asset/privacy_policy.html"));

        View llAboutUs = rootView.findViewById(R.id.ll_about_us);
        llAboutUs.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), AboutMeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // Cached data is drawn before the network call, so membership text appears at once. With
        // no cache, the view keeps its layout default until the login answers.
        LoginData cache = CacheUtil.getLoginData();
        {//初始化会员信息
            if (cache != null) {
                initUserInfo(cache);
            }
        }

        {//登录获取用户会员信息
            String password = UserUtil.getPassword();
            // The login runs off the main thread. The outcome is only handed back through
            // postUIMessage, so tvVipInfo is changed only on the UI thread, in processUIMessage.
            AppExecutors.runOnMulti(() -> {
                DataResponse<LoginData> response = HttpManager.login(username, password);
                if (response.isOk()) {
                    // The cache is written before the message is posted, so a later
                    // onHiddenChanged or onLoginFailed reads the fresh data.
                    CacheUtil.setLoginData(response.getData(), password);
                    postUIMessage(MSG_LOGIN_SUCCESS, 0, 0, response.getData());
                } else {
                    postUIMessage(MSG_LOGIN_FAILED, 0, 0, response.getMessage());
                }
            });
        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setToolbarTitle("我的信息");
        }
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        // Message codes other than the two login results are left to the base class call above.
        switch (message.what) {
            case MSG_LOGIN_SUCCESS:
                initUserInfo((LoginData) message.obj);
                break;
            case MSG_LOGIN_FAILED:
                onLoginFailed((String) message.obj);
                break;
        }
    }

    public void postEvent(Object msg) {
        EventBus.getDefault().post(msg);
    }

    /**
     * Builds one line per product: the bracketed type description, then its expiry time, a
     * permanent label, or an expired label. For example, a valid time-limited product followed by
     * an expired one gives "[A] 有效期:…", a newline, then "[B]  已过期". An empty or null product list
     * gives the plain-user label. A null loginInfo leaves the current text unchanged.
     */
    public void initUserInfo(LoginData loginInfo) {
        if (loginInfo != null) {
            List<UserProduct> userProducts = loginInfo.getUserProducts();
            String vip = "";
            if (userProducts == null || userProducts.size() == 0) {
                vip = "普通用户";
            } else {
                for (UserProduct userProduct : userProducts) {
                    // Adds the newline only once text already exists, so no separator comes before
                    // the first entry.
                    if (!TextUtils.isEmpty(vip)) {
                        vip += "\n";
                    }
                    vip += ("[" + ProductTypeEnum.valueOfNo(userProduct.getProductTypeNo()).getTypeDesc() + "] ");
                    if (userProduct.isValid()) {
                        // A time-limited product with no expire time falls through to the
                        // permanent label.
                        if (userProduct.isLimitTime() && userProduct.getExpireTime() != null) {
                            vip += ("有效期:" + TimeUtil.formatYYYYMMDDHHMMSS().format(userProduct.getExpireTime()));
                        } else {
                            vip += "永久有效";
                        }
                    } else {
                        vip += " 已过期";
                    }
                }
            }
            tvVipInfo.setText(vip);
        }
    }

    /**
     * Shows the server message as a toast when one exists, then falls back to the vip name from
     * the last cached login. With no cache, the text is left as it is.
     */
    public void onLoginFailed(String msg) {
        if (msg != null) ToastUtil.showToast(msg);
        LoginData cache = CacheUtil.getLoginData();
        if (cache != null) {
            tvVipInfo.setText(cache.getVipinfo().getVipname());
        }
    }
}
