package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A system notice (type 10000, or a revoked message's notice of type 10002).
 */
public class SystemMessageContent extends MessageContent {
    private String message;

    public SystemMessageContent(String realUsername, String message) {
        super(realUsername);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
