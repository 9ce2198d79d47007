/*
 * Pages through images one at a time. The path list comes from the intent, or is just imgpath when
 * no list is given. A ViewPager adapter builds one Glide-loaded ImageView per page and removes it
 * when the page is dropped. The pager opens at imgpath's place in the list.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;

import java.util.Collections;
import java.util.List;

/**
 * Shows the image of "imgpath"; given "allImagePaths", it is shown among those, paged by a swipe.
 */
public class ImageViewActivity extends BaseActivity {
    private List<String> imagePaths;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_view;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        String imgpath = getIntent().getStringExtra("imgpath");
        // A given list wins; imgpath then only chooses the first page shown.
        imagePaths = getIntent().getStringArrayListExtra("allImagePaths");
        if (imagePaths == null) {
            imagePaths = Collections.singletonList(imgpath);
        }
        ViewPager vpImages = (ViewPager) findViewById(R.id.vpImages);
        vpImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page's view
                // and its key are one object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // fitCenter scales the whole image to fit inside the view, keeping its
                // proportions.
                GlideApp.with(ImageViewActivity.this).load(imagePaths.get(position)).fitCenter().into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // indexOf gives -1 when imgpath is not in the list, and ViewPager treats a negative item
        // as page 0. false jumps to the page without a scroll animation.
        vpImages.setCurrentItem(imagePaths.indexOf(imgpath), false);
    }
}
