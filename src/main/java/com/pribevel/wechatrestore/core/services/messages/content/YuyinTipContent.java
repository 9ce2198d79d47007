package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A voice or video call notice (type 50).
 */
public class YuyinTipContent extends MessageContent {
    private String message;

    public YuyinTipContent(String realUsername, String message) {
        super(realUsername);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
