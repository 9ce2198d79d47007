package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A location-sharing notice (type 49, app message type 17).
 */
public class LocationSharingContent extends MessageContent {
    private String text;

    public LocationSharingContent(String realUsername, String text) {
        super(realUsername);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
