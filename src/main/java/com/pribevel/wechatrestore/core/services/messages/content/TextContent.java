package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A text message (type 1).
 */
public class TextContent extends MessageContent {
    private String content;

    public TextContent(String realUsername, String content) {
        super(realUsername);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
