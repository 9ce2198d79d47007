package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * An emoji (type 47): its web addresses, the local copy in WeChat's emoji folder (empty when unknown) and its size.
 */
public class EmojiContent extends MessageContent {
    private String cdnurl;
    private String thumburl;
    private String filepath;
    private int width;
    private int height;

    public EmojiContent(String realUsername, String cdnurl, String thumburl, String filepath, int width, int height) {
        super(realUsername);
        this.cdnurl = cdnurl;
        this.thumburl = thumburl;
        this.filepath = filepath;
        this.width = width;
        this.height = height;
    }

    public String getCdnurl() {
        return cdnurl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getFilepath() {
        return filepath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
