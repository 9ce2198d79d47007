package com.pribevel.wechatrestore.utils;

import java.text.SimpleDateFormat;

public class TimeUtil {
    /**
     * A new format each call, as SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat formatYYYYMMDDHHMMSS() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
