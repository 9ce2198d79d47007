package com.pribevel.wechatrestore.core.beans.tables;

/**
 * One row of WeChat's rcontact table: the contact's username, the remark the user gave it and its
 * own nickname.
 */
public class RContact {
    private String username;
    private String conRemark;
    private String nickname;

    public RContact(String username, String conRemark, String nickname) {
        this.username = username;
        this.conRemark = conRemark;
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getConRemark() {
        return conRemark;
    }

    public String getNickname() {
        return nickname;
    }
}
