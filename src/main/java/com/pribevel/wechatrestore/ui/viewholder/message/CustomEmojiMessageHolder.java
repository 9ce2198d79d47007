package com.pribevel.wechatrestore.ui.viewholder.message;

import android.view.View;

/**
 * Custom emoji row: only the writer's picture is bound.
 */
public class CustomEmojiMessageHolder extends MessageHolder {
    public CustomEmojiMessageHolder(View itemView) {
        super(itemView);
    }
}
