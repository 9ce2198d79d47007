/*
 * Opens the Me tab of DocMainActivity against a local DocServer. It checks the account ID and a
 * membership summary built from the products the server reports, then the agreement, privacy and
 * About screens that the tab's rows open. A second test signs in once, then forgets the password
 * so the tab's fresh sign-in fails and the membership text falls back to the cached product name.
 */
package com.pribevel.wechatrestore.ui;

import static com.pribevel.wechatrestore.DocTestSupport.await;
import static com.pribevel.wechatrestore.DocTestSupport.awaitStarted;
import static com.pribevel.wechatrestore.DocTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pribevel.wechatrestore.DocTestSupport;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.server.DocServer;
import com.pribevel.wechatrestore.ui.activities.AboutMeActivity;
import com.pribevel.wechatrestore.ui.activities.WebViewActivity;
import com.pribevel.wechatrestore.ui.fragments.MeFragment;
import com.pribevel.wechatrestore.utils.TimeUtil;
import com.pribevel.wechatrestore.utils.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * The Me tab's ID and membership text, its agreement and privacy pages and About, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private DocServer server;

    @Before
    public void startServer() {
        server = DocServer.ensureStarted();
    }

    /**
     * Builds the main screen directly, without the launcher, and waits for the Me fragment to
     * resume after its tab is tapped, since its views are read only after that.
     */
    private static MeFragment openMeTab() throws InterruptedException {
        DocMainActivity main = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        DocTestSupport.tapTab(main, "我的");
        await(() -> main.meFragment.isResumed());
        return main.meFragment;
    }

    private static String vipInfo(MeFragment me) {
        return ((TextView) me.getView().findViewById(R.id.tv_vip_info)).getText().toString();
    }

    /**
     * Clicks a row of the tab and builds the screen it started from the intent awaitStarted
     * returns for that class.
     */
    private static <T extends Activity> T follow(MeFragment me, int item, Class<T> screen) throws InterruptedException {
        me.getView().findViewById(item).performClick();
        return Robolectric.buildActivity(screen, awaitStarted(screen)).setup().get();
    }

    @Test
    public void meTabShowsMembershipFromFreshSignInAndOpensPages() throws Exception {
        DocTestSupport.signIn();
        String user = UserUtil.getUsername();
        // This is thirty days ahead, truncated to whole seconds so the expiry formatted to the
        // second matches. For example, 1,000,000,500 ms becomes 1,000,000 s, plus 2,592,000 s
        // gives 3,592,000,000 ms.
        Date until = new Date((System.currentTimeMillis() / 1000 + 30 * 86400L) * 1000);
        // A null date gives a permanent membership; the last product expired a day ago.
        server.giveProduct(user, ProductTypeEnum.TYPE_OCR_COMMON, null);
        server.giveProduct(user, ProductTypeEnum.TYPE_DOC_CONVERT_VIP, until);
        server.giveProduct(user, ProductTypeEnum.TYPE_FILE_RECOVER, new Date(System.currentTimeMillis() - 86400_000L));

        MeFragment me = openMeTab();
        assertEquals("文档转换-用户中心", ((TextView) me.getView().findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("ID: " + user, ((TextView) me.getView().findViewById(R.id.tv_user_id)).getText().toString());
        // There is one line per product in the order given: permanent, with its expiry date, and
        // expired.
        await(() -> vipInfo(me).equals("[文字识别会员] 永久有效\n[文档转换会员] 有效期:"
                + TimeUtil.formatYYYYMMDDHHMMSS().format(until) + "\n[文档恢复]  已过期"));

        WebViewActivity agreement = follow(me, R.id.ll_user_agreenment, WebViewActivity.class);
        assertEquals("用户协议", text(agreement, R.id.toolbar_title));
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        WebViewActivity privacy = follow(me, R.id.ll_privacy_policy, WebViewActivity.class);
        assertEquals("隐私协议", text(privacy, R.id.toolbar_title));
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());

        me.getView().findViewById(R.id.ll_about_us).performClick();
        ActivityController<AboutMeActivity> aboutScreen = Robolectric.buildActivity(AboutMeActivity.class, awaitStarted(AboutMeActivity.class)).setup();
        AboutMeActivity about = aboutScreen.get();
        assertEquals("关于", text(about, R.id.toolbar_title));
        // The app name on About fills in later, so the test waits for it before reading.
        await(() -> about.findViewById(R.id.tvAppName) != null);
        assertEquals("文档转换", text(about, R.id.tvAppName));
        // Turned, the screen shows its one page, not the restored one and a new one.
        aboutScreen.recreate();
        // Idling the main looper lets the recreated screen finish attaching its page before the
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) aboutScreen.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void failedSignInShowsServerMessageAndCachedVipName() throws Exception {
        // The product is given before the first sign-in so that sign-in caches it.
        server.giveProduct(UserUtil.getUsername(), ProductTypeEnum.TYPE_OCR_COMMON, null);
        DocTestSupport.signIn();
        DocTestSupport.forgetPassword();
        MeFragment me = openMeTab();
        // The failed sign-in on opening the tab toasts the server's message. The membership text
        // then shows only the cached product's name, with no expiry.
        await(() -> "用户名或密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("文字识别会员", vipInfo(me));
    }
}
