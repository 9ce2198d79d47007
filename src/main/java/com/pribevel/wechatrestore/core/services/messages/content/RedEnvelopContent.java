package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A red envelope (type 49, app message type 2001): the texts the sender and the receiver see and its icon.
 */
public class RedEnvelopContent extends MessageContent {
    private String sendertitle;
    private String senderdesc;
    private String receivertitle;
    private String receiverdesc;
    private String iconUrl;

    public RedEnvelopContent(String realUsername, String sendertitle, String senderdesc, String receivertitle, String receiverdesc, String iconUrl) {
        super(realUsername);
        this.sendertitle = sendertitle;
        this.senderdesc = senderdesc;
        this.receivertitle = receivertitle;
        this.receiverdesc = receiverdesc;
        this.iconUrl = iconUrl;
    }

    public String getSendertitle() {
        return sendertitle;
    }

    public String getSenderdesc() {
        return senderdesc;
    }

    public String getReceivertitle() {
        return receivertitle;
    }

    public String getReceiverdesc() {
        return receiverdesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
