package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * How often each voice file has been played, kept across starts, so that the free plays of a file
 * are counted once and for all.
 */
public class VoicePlayCounter {
    private static final VoicePlayCounter INSTANCE = new VoicePlayCounter();

    public static VoicePlayCounter getInstance() {
        return INSTANCE;
    }

    public int getPlayCount(String filePath) {
        return prefs().getInt(filePath, 0);
    }

    public synchronized void increasePlayCount(String filePath) {
        prefs().edit().putInt(filePath, getPlayCount(filePath) + 1).apply();
    }

    private SharedPreferences prefs() {
        return WxRApplication.getContext().getSharedPreferences("voice_play_count", Context.MODE_PRIVATE);
    }
}
