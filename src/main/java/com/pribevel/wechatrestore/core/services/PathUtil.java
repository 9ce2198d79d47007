package com.pribevel.wechatrestore.core.services;

import android.os.Environment;

import java.io.File;

/**
 * Folders on the device's shared storage. The app keeps its own under "WxRestore"; WeChat's are
 * the host program's layout, "tencent/MicroMsg", where it keeps the images, voices, videos and
 * received files of every account.
 */
public class PathUtil {
    private static final String APP_DIR = "WxRestore";

    /** WeChat's own folder (the host program's), searched by the Weixin finders. */
    public static String getWeixinDir() {
        return new File(Environment.getExternalStorageDirectory(), "tencent" + File.separator + "MicroMsg").getAbsolutePath();
    }

    public static String getRecoveredImageDir() {
        return getAppDir("recover" + File.separator + "image");
    }

    public static String getRecoveredVideoDir() {
        return getAppDir("recover" + File.separator + "video");
    }

    public static String getRecoveredVoiceDir() {
        return getAppDir("recover" + File.separator + "voice");
    }

    public static String getFileRecoverDir() {
        return getAppDir("recover" + File.separator + "file");
    }

    /** Results downloaded from the server. */
    public static String getConvertedFileDir() {
        return getAppDir("converted");
    }

    /** Files made for an upload, such as the zip of the chosen images. */
    public static String getConvertFileTempDir() {
        return getAppDir("temp");
    }

    /** Voices made playable, named after their source file. */
    public static String getVoiceFileUnzipDir() {
        return getAppDir("voice");
    }

    /** The app's folder of the given name, made when missing. */
    private static String getAppDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
