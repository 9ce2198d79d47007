/*
 * Holds one message row as read from the table, with its parsed content attached afterwards
 * through setMessageContent. MessageContent.parse reads the type, isSend, talker, content and
 * imgPath fields to pick the content kind and fill it.
 */
package com.pribevel.wechatrestore.core.beans.tables;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * One row of WeChat's message table with its content parsed by kind (see MessageContent.parse).
 */
public class RMessage {
    private int type;
    /**
     * A value of 1 marks a message the current user sent; MessageContent.parse treats every other
     * value as received.
     */
    private int isSend;
    private long createTime;
    private String talker;
    private String content;
    /**
     * MessageContent.parse builds image, voice and video file paths from this value, and treats
     * null as an empty string.
     */
    private String imgPath;
    /**
     * Null until setMessageContent is called, because the constructor does not parse the row.
     */
    private MessageContent messageContent;

    public RMessage(int type, int isSend, long createTime, String talker, String content, String imgPath) {
        this.type = type;
        this.isSend = isSend;
        this.createTime = createTime;
        this.talker = talker;
        this.content = content;
        this.imgPath = imgPath;
    }

    public int getType() {
        return type;
    }

    public int getIsSend() {
        return isSend;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTalker() {
        return talker;
    }

    public String getContent() {
        return content;
    }

    public String getImgPath() {
        return imgPath;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContent messageContent) {
        this.messageContent = messageContent;
    }
}
