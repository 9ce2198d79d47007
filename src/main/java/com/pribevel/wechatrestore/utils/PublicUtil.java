/*
 * Answers questions about this app and other installed apps through the application context, so
 * callers need no Context of their own.
 */
package com.pribevel.wechatrestore.utils;

import android.content.pm.PackageManager;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;

public class PublicUtil {

    public static String getAppName() {
        return WxRApplication.getContext().getString(R.string.doc_app_name);
    }

    public static String getAppPackage() {
        return WxRApplication.getContext().getPackageName();
    }

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean checkApkExist(String packageName) {
        try {
            // Flags 0 ask for no extra info, since only whether the lookup succeeds matters; an
            // unknown package throws NameNotFoundException.
            WxRApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
