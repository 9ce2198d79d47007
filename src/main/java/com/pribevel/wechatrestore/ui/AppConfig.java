/*
 * Compile-time switches; DocMainActivity compares MAIN_FUNCTION with "doc" or "ocr" to pick its
 * first tab and checks SHOW_PRIVACY_ON_FIRST_BOOT before its privacy dialog.
 */
package com.pribevel.wechatrestore.ui;

public class AppConfig {
    public static final int LOAD_TASK_STATUS_TICK = 4000;
    public static final boolean SHOW_PRIVACY_ON_FIRST_BOOT = true;
    public static final long FREE_EXPIRE_TIME = 1552974002;
    public static final String MAIN_FUNCTION = "doc";
    public static final int VOICE_FREE_PALY_COUNT = 3;
}
