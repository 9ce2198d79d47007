package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A name card (type 42): the carded account's username, nickname and small picture.
 */
public class NameCardContent extends MessageContent {
    private String username;
    private String nickname;
    private String smallheadimgurl;

    public NameCardContent(String realUsername, String username, String nickname, String smallheadimgurl) {
        super(realUsername);
        this.username = username;
        this.nickname = nickname;
        this.smallheadimgurl = smallheadimgurl;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSmallheadimgurl() {
        return smallheadimgurl;
    }
}
