package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A shared link (type 49, app message type 5).
 */
public class LinkContent extends MessageContent {
    private String title;
    private String desc;
    private String url;

    public LinkContent(String realUsername, String title, String desc, String url) {
        super(realUsername);
        this.title = title;
        this.desc = desc;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
