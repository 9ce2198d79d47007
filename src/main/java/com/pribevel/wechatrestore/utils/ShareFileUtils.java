package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class ShareFileUtils {

    /** Offers the file to the apps that take a file of its type. */
    public static void shareFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, OpenFileUtil.getUri(context, new File(filePath)));
        intent.setType(OpenFileUtil.getMimeType(filePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享文件"));
    }
}
