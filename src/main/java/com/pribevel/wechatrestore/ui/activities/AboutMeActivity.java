/*
 * Shows a screen whose content is a single AboutMeFragment placed in R.id.container, after setting
 * a toolbar title and a back-arrow icon.
 */
package com.pribevel.wechatrestore.ui.activities;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.fragments.AboutMeFragment;

public class AboutMeActivity extends BaseActivity {

    AboutMeFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    protected void initView() {
        super.initView();
        // setToolbarTitle returns an object that has setToolbarLeftIcon, so the title and the icon
        // are set in one chain.
        setToolbarTitle("关于").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // A recreated activity keeps the fragment the manager restored.
        fragment = (AboutMeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new AboutMeFragment();
            // Only a freshly created activity adds the fragment here; adding again after
            // recreation would stack a second copy in the container.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
