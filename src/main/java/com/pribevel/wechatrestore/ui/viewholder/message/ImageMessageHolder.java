/*
 * Holds the image row's views: the writer's picture, found by MessageHolder, and ivImage for the
 * picture itself.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Image row.
 */
public class ImageMessageHolder extends MessageHolder {
    public ImageView ivImage;

    public ImageMessageHolder(View itemView) {
        super(itemView);
        ivImage = itemView.findViewById(R.id.ivImage);
    }
}
