/*
 * Drives the app from LaunchActivity through sign-in to DocMainActivity against a local DocServer.
 * It checks the tab set, the first-boot privacy dialog and a failed sign-in. Each test gets the
 * shared server from ensureStarted, and any package config it sets is cleared afterwards so tab
 * choices do not carry into the next test.
 */
package com.pribevel.wechatrestore.ui;

import static com.pribevel.wechatrestore.DocTestSupport.await;
import static com.pribevel.wechatrestore.DocTestSupport.awaitStarted;
import static com.pribevel.wechatrestore.DocTestSupport.forgetPassword;
import static com.pribevel.wechatrestore.DocTestSupport.tabTitles;
import static com.pribevel.wechatrestore.DocTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.pribevel.wechatrestore.server.DocServer;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The launcher signs in against the server stand-in and opens the main screen with its tabs
 * and, on the first boot only, the privacy dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DocStartTest {
    private DocServer server;

    @Before
    public void startServer() {
        server = DocServer.ensureStarted();
    }

    @After
    public void clearPackageConfig() {
        // Without this, a test's setPackageConfig would still drop a tab in later tests.
        server.clearPackageConfig();
    }

    /**
     * Sets up the launcher, then builds the main screen from the intent awaitStarted returns for
     * DocMainActivity, so the screen gets exactly what the launcher sent after signing in.
     */
    private static DocMainActivity launch() throws InterruptedException {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return Robolectric.buildActivity(DocMainActivity.class, awaitStarted(DocMainActivity.class)).setup().get();
    }

    @Test
    public void launcherOpensFourTabsAndPrivacyDialogOnFirstBootOnly() throws Exception {
        DocMainActivity main = launch();
        // Sign-in caches login data whose username matches the one UserUtil supplies.
        assertEquals(UserUtil.getUsername(), CacheUtil.getLoginData().getUsername());
        assertEquals(Arrays.asList("文档转换", "文字识别", "我的任务", "我的"), tabTitles(main));
        assertTrue(main.homeFragment.isVisible());

        // On the first launch the newest dialog is the privacy dialog, with the bundled policy
        // page in its WebView.
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) dlg.findViewById(R.id.webview)).getLastLoadedUrl());
        CheckBox cbRead = dlg.findViewById(R.id.cbRead);
        Button btnAgree = dlg.findViewById(R.id.btnAgree);
        // Agree is enabled only while the read box is ticked: unticking disables it again, and one
        // more tick lets the click close the dialog.
        assertFalse(btnAgree.isEnabled());
        cbRead.performClick();
        assertTrue(btnAgree.isEnabled());
        cbRead.performClick();
        assertFalse(btnAgree.isEnabled());
        cbRead.performClick();
        btnAgree.performClick();
        assertFalse(dlg.isShowing());

        // A second launch shows no new dialog, so the shown-dialog count is unchanged once the
        // policy was agreed.
        int dialogs = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void packageConfigDropsATabButNeverBoth() throws Exception {
        // With this config the conversion tab is left out and the OCR tab is the one shown.
        server.setPackageConfig(false, true);
        DocMainActivity main = launch();
        assertEquals(Arrays.asList("文字识别", "我的任务", "我的"), tabTitles(main));
        assertTrue(main.ocrFragment.isVisible());

        // The other config leaves out OCR instead; neither config removes both tabs.
        server.setPackageConfig(false, false);
        assertEquals(Arrays.asList("文档转换", "我的任务", "我的"), tabTitles(launch()));
    }

    @Test
    public void failedSignInSaysWhy() throws Exception {
        forgetPassword();
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launcher reports the server's reason on its status line, starts no activity and
        // caches no login.
        await(() -> text(launcher, R.id.tvLaunchStatus).equals("登录失败: 用户名或密码不能为空"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(CacheUtil.getLoginData());
    }
}
