package com.pribevel.wechatrestore.ui.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * Shows the page at the "url" extra (an asset page or a link from a chat) under the "title" extra;
 * links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle(getIntent().getStringExtra("title")).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
