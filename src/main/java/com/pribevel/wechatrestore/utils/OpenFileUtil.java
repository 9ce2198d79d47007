package com.pribevel.wechatrestore.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pribevel.wechatrestore.ui.WxRApplication;

import java.io.File;

/**
 * Opens a file with an outside app. Files are handed out through the FileProvider of
 * "<package>.fileprovider" declared in the manifest.
 */
public class OpenFileUtil {

    /** A view intent for the file and its type, or null when there is no such file. */
    public static Intent getOpenFileIntent(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(WxRApplication.getContext(), file), getMimeType(filePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void openFile(Context context, String filePath) {
        Intent intent = getOpenFileIntent(filePath);
        if (intent == null) {
            ToastUtil.showToast("文件已不存在");
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast("没有可以打开该文件的应用");
        }
    }

    /** The type by the file's extension; any type when the extension is unknown. */
    static String getMimeType(String filePath) {
        String extension = FileUtil.getFileExtension(filePath);
        String mimeType = extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
        return mimeType == null ? "*/*" : mimeType;
    }

    static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
