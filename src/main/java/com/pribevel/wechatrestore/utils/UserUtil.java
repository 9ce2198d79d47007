package com.pribevel.wechatrestore.utils;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device's account: the app signs in without a sign-up screen, with a user name and password
 * made once on first use and kept in the preferences CacheUtil uses (setLoginData keeps the
 * password it signed in with).
 */
public class UserUtil {
    private static final String KEY_USERNAME = "username";

    public static String getUsername() {
        return getOrCreate(KEY_USERNAME, UUID.randomUUID().toString().replace("-", "").substring(0, 12));
    }

    public static String getPassword() {
        return getOrCreate(CacheUtil.KEY_PASSWORD, UUID.randomUUID().toString().replace("-", ""));
    }

    private static synchronized String getOrCreate(String key, String newValue) {
        SharedPreferences prefs = CacheUtil.prefs();
        String value = prefs.getString(key, null);
        if (value == null) {
            value = newValue;
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
