/*
 * Holds the emoji row's views: the writer's picture, found by MessageHolder, and ivImage for the
 * emoji itself.
 */
package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

/**
 * Emoji row.
 */
public class EmojiMessageHolder extends MessageHolder {
    public ImageView ivImage;

    public EmojiMessageHolder(View itemView) {
        super(itemView);
        ivImage = itemView.findViewById(R.id.ivImage);
    }
}
