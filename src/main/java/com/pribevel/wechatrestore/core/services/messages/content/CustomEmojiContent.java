package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A custom emoji sent as an app message (type 49, app message type 8); the row shows no content.
 */
public class CustomEmojiContent extends MessageContent {
    public CustomEmojiContent(String realUsername) {
        super(realUsername);
    }
}
