/*
 * Main screen that builds a bottom tab bar over four fragments and switches between them with
 * showFragment. initView builds the tab list and drops the document or OCR tab when the cached
 * login package config turns it off. It then moves the main function's tab to the front, sorts by
 * order and adds the tabs to the bar in that same order, so a tab index is also an index into
 * navbarItems. On first launch it then shows a privacy policy dialog loaded from a local asset.
 */
package com.pribevel.wechatrestore.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.PackageConfig;
import com.pribevel.wechatrestore.ui.fragments.HomeFragment;
import com.pribevel.wechatrestore.ui.fragments.MeFragment;
import com.pribevel.wechatrestore.ui.fragments.OCRFragment;
import com.pribevel.wechatrestore.ui.fragments.TaskFragment;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.Linq;
import com.pribevel.wechatrestore.utils.PublicUtil;

import java.util.Arrays;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class DocMainActivity extends BaseActivity {
    PageNavigationView bottomTab;
    NavigationController controller;
    HomeFragment homeFragment;
    MeFragment meFragment;
    TaskFragment taskFragment;
    OCRFragment ocrFragment;
    /**
     * Tab entries after filtering and sorting. Their order must match the bar built from them,
     * since the selection listener looks fragments up by tab index.
     */
    List<NavbarItem> navbarItems;


    @Override
    protected void initView() {
        super.initView();

        setToolbarTitle(PublicUtil.getAppName());
        // 6.0以上的android需要动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later these permissions are requested each time the screen is
            // created, and the system prompts only for those not yet granted.
            requestPermissions(new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ,Manifest.permission.READ_PHONE_STATE
                    ,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                    ,Manifest.permission.READ_EXTERNAL_STORAGE // 外部存储权限
                    ,Manifest.permission.INTERNET
            }, 0x0);
        }

        meFragment = new MeFragment();
        homeFragment = new HomeFragment();
        taskFragment = new TaskFragment();
        ocrFragment = new OCRFragment();

        // Default orders are 10, 10, 20 and 30, so document and OCR share the lowest value until
        // the main function's tab is lowered to 1.
        navbarItems = Arrays.asList(
                new NavbarItem(homeFragment, R.drawable.ic_document_convert, "文档转换", 10),
                new NavbarItem(ocrFragment, R.drawable.ic_ocr, "文字识别", 10),
                new NavbarItem(taskFragment, R.drawable.ic_dashboard_black_24dp, "我的任务", 20),
                new NavbarItem(meFragment, R.drawable.ic_mine, "我的", 30)
        );

        // Both tabs show by default, which covers missing login data or a missing package config.
        boolean isShowDoc = true;
        boolean isShowOcr = true;

        LoginData loginData = CacheUtil.getLoginData();
        if (loginData != null) {
            // 如果为空，则默认显示所有
            PackageConfig packageConfig = loginData.getPackageConfig();
            if (packageConfig != null) {
                isShowDoc = packageConfig.isShowDoc();
                isShowOcr = packageConfig.isShowOcr();
            }
        }

        // At least one of the two main tabs always remains: if the config hides both, the document
        // tab is restored.
        if (!isShowDoc && !isShowOcr) {
            isShowDoc = true;
        }

        if (!isShowDoc) {
            // Tabs are matched by fragment identity, and the filtered result replaces the list.
            navbarItems = Linq.of(navbarItems).remove(s1 -> s1.getFragment() == homeFragment).toList();
        }

        if (!isShowOcr) {
            navbarItems = Linq.of(navbarItems).remove(s2 -> s2.getFragment() == ocrFragment).toList();
        }

        // With MAIN_FUNCTION "doc" the home tab gets order 1, so home 1, OCR 10, tasks 20 and me
        // 30 sort to document, OCR, tasks, me. A null result from first, when that tab was
        // filtered out, leaves the orders unchanged.
        if (AppConfig.MAIN_FUNCTION.equals("doc")) {
            NavbarItem firstItem = Linq.of(navbarItems).first(s1 -> s1.getFragment() == homeFragment);
            if (firstItem != null) {
                firstItem.setOrder(1);
            }
        } else if (AppConfig.MAIN_FUNCTION.equals("ocr")) {
            NavbarItem firstItem = Linq.of(navbarItems).first(s1 -> s1.getFragment() == ocrFragment);
            if (firstItem != null) {
                firstItem.setOrder(1);
            }
        }

        navbarItems = Linq.of(navbarItems).sort((s1, s2) -> Integer.compare(s1.getOrder(), s2.getOrder())).toList();

        bottomTab = (PageNavigationView) findViewById(R.id.bottom_tab);
        PageNavigationView.MaterialBuilder meterialBuilder = bottomTab.material();
        // Items are added in navbarItems order, which ties each bar index to the same list index.
        for(NavbarItem item : navbarItems) {
            meterialBuilder.addItem(item.getDrawableResId(), item.getTitle());
        }
        controller = meterialBuilder.build();

        controller.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // Maps the selected index back to its fragment; repeat taps on the current tab are
                // ignored.
                showFragment(navbarItems.get(index).getFragment());
            }

            @Override
            public void onRepeat(int index) {

            }
        });

        // 默认显示第一个
        controller.setSelect(0);
        // The first fragment is shown explicitly as well. If setSelect already fired the listener,
        // showFragment ignores this second call because the fragment is already current.
        showFragment(navbarItems.get(0).getFragment());

        showPrivacyPolicy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doc_main;
    }

    void showPrivacyPolicy() {
        // The first-boot flag is written before the dialog is shown, with a synchronous commit, so
        // the dialog appears only on the first creation of this screen, even if the app is closed
        // without agreeing.
        if (AppConfig.SHOW_PRIVACY_ON_FIRST_BOOT) {
            SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            boolean showed = sp.getBoolean("is_show_privacy_policy_on_first_boot", false);
            if (!showed) {
                sp.edit().putBoolean("is_show_privacy_policy_on_first_boot", true).commit();

                View dlgView = LayoutInflater.from(this).inflate(R.layout.dlg_webview, null);
                AlertDialog dlg = new AlertDialog.Builder(this)
                        .setView(dlgView)
                        .setTitle("隐私协议")
                        .setCancelable(false)
                        .create();

                CheckBox cbRead = dlgView.findViewById(R.id.cbRead);
                Button btnAgree = dlgView.findViewById(R.id.btnAgree);

                // The agree button follows the checkbox, so it is enabled only while the box is
                // checked. The dialog cannot be cancelled, so it closes through the agree button.
                cbRead.setOnCheckedChangeListener((button, isCheck) -> {
                    btnAgree.setEnabled(isCheck);
                });

                btnAgree.setOnClickListener(v -> {
                    dlg.dismiss();
                });

                WebView webview = dlgView.findViewById(R.id.webview);
                webview.setHorizontalScrollBarEnabled(false);
                webview.setVerticalScrollBarEnabled(false);

                WebSettings webSettings = webview.getSettings();
                //如果访问的页面中有Javascript，则webview必须设置支持Javascript
                webSettings.setJavaScriptEnabled(true);
                //设置自适应屏幕，两者合用
                webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
                webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
                //缩放操作
                webSettings.setSupportZoom(false); //不支持缩放
                webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
                webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
                //其他细节操作
                webSettings.setCacheMode(webSettings.LOAD_CACHE_ELSE_NETWORK);
                webSettings.setAllowFileAccess(true); //设置可以访问文件
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
                webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
                webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

                // 链接在当前WebView中打开
                webview.setWebViewClient(new WebViewClient() {
                    // Loading the URL here and returning true keeps followed links inside this
                    // WebView instead of handing them to another app.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                webview.loadUrl("file:///android_asset/privacy_policy.html");
                dlg.show();
            }
        }
    }

    /**
     * One bottom tab: the fragment it shows, its icon and title, and a sort key where smaller
     * values come first.
     */
    public static class NavbarItem {
        Fragment fragment;
        @DrawableRes
        int drawableResId;
        String title;
        int order;

        public NavbarItem(Fragment fragment, int drawableResId, String title, int order) {
            this.fragment = fragment;
            this.drawableResId = drawableResId;
            this.title = title;
            this.order = order;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public int getDrawableResId() {
            return drawableResId;
        }

        public void setDrawableResId(int drawableResId) {
            this.drawableResId = drawableResId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }
}
