package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A forwarded chat record (type 49, app message type 19).
 */
public class QunliaoRecordContent extends MessageContent {
    private String title;
    private String desc;

    public QunliaoRecordContent(String realUsername, String title, String desc) {
        super(realUsername);
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
