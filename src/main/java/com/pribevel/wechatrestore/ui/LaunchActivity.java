package com.pribevel.wechatrestore.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.UserUtil;

/**
 * The document tool's start: signs in with this device's account, caches the login (the main
 * screen reads its package config, the upload screens its size limits) and opens the main screen.
 * A failed sign-in shows the server's message.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        TextView tvLaunchStatus = (TextView) findViewById(R.id.tvLaunchStatus);

        String username = UserUtil.getUsername();
        String password = UserUtil.getPassword();
        AppExecutors.runOnMulti(() -> {
            DataResponse<LoginData> response = HttpManager.login(username, password);
            runOnUiThread(() -> {
                if (response.isOk()) {
                    CacheUtil.setLoginData(response.getData(), password);
                    NavigateUtil.goMainActivity(this);
                    finish();
                } else {
                    tvLaunchStatus.setText(getString(R.string.launch_failed, response.getMessage()));
                }
            });
        });
    }
}
