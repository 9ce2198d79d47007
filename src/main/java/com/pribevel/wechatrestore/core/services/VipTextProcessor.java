package com.pribevel.wechatrestore.core.services;

import android.text.TextUtils;

/**
 * Shows texts whole only to users who may view chats; for others every character after the first
 * one (message) or the first three (username) is replaced by '*'.
 */
public class VipTextProcessor implements TextProcessor {
    private boolean canViewText;

    @Override
    public void setCanViewText(boolean canViewText) {
        this.canViewText = canViewText;
    }

    @Override
    public String processMessage(String message) {
        return mask(message, 1);
    }

    @Override
    public String processUsername(String username) {
        return mask(username, 3);
    }

    private String mask(String text, int keep) {
        if (canViewText || TextUtils.isEmpty(text) || text.length() <= keep) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, keep));
        for (int i = keep; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
