package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A shared mini program (type 49, app message type 33 or 36): its name, the page title and its icon.
 */
public class MiniProgramShareContent extends MessageContent {
    private String sourcedisplayname;
    private String title;
    private String weappiconurl;

    public MiniProgramShareContent(String realUsername, String sourcedisplayname, String title, String weappiconurl) {
        super(realUsername);
        this.sourcedisplayname = sourcedisplayname;
        this.title = title;
        this.weappiconurl = weappiconurl;
    }

    public String getSourcedisplayname() {
        return sourcedisplayname;
    }

    public String getTitle() {
        return title;
    }

    public String getWeappiconurl() {
        return weappiconurl;
    }
}
