package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Loads the image picker's thumbnails through Glide, cropped square to the requested size.
 */
public class Glide4Engine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        GlideApp.with(context).load(uri).override(resize, resize).centerCrop().into(imageView);
    }
}
