package com.pribevel.wechatrestore.ui.beans;

/**
 * A time-separator row of the chat list, holding the formatted time it shows.
 */
public class ChatTimeBean {
    private String time;

    public ChatTimeBean(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
