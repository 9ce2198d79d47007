package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

    /** The file path behind an image Uri: a file Uri's own path, else the media store's record of it (null when it has none). */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Has the media scanner add the image file to the gallery. */
    public static void saveImageToGallery(Context context, String imagePath) {
        MediaScannerConnection.scanFile(context, new String[]{imagePath}, null, null);
    }
}
