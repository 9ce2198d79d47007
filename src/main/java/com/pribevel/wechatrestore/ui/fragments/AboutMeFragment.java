/*
 * Inflates the about page and fills in the app name from PublicUtil and the build's version name,
 * formatted through the about_version string resource.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.BuildConfig;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.PublicUtil;

/**
 * The about page: the app's name and version.
 */
public class AboutMeFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_about_me, container, false);
        ((TextView) rootView.findViewById(R.id.tvAppName)).setText(PublicUtil.getAppName());
        ((TextView) rootView.findViewById(R.id.tvVersion)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
        return rootView;
    }
}
