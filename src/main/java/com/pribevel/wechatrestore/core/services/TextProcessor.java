package com.pribevel.wechatrestore.core.services;

/**
 * Turns chat texts and usernames into what the screen may show.
 */
public interface TextProcessor {
    void setCanViewText(boolean canViewText);

    String processMessage(String message);

    String processUsername(String username);
}
