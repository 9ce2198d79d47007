package com.pribevel.wechatrestore.utils;

import android.webkit.MimeTypeMap;

import com.pribevel.wechatrestore.ui.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileUtil {

    /** Copies src to dst, making dst's folder; false when the copy failed. */
    public static boolean copyFile(String src, String dst) {
        try {
            FileUtils.copyFile(new File(src), new File(dst));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's text (UTF-8), or "" when it cannot be read. */
    public static String readToString(String path) {
        try {
            return FileUtils.readFileToString(new File(path), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeString(String path, String text) {
        try {
            FileUtils.writeStringToFile(new File(path), text, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The extension of the path's file name in lower case with its dot, e.g. ".pdf"; "" when it has none. */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i).toLowerCase(Locale.ROOT);
    }

    /** E.g. 512 gives "512B", 1536 gives "1.5KB". */
    public static String formatFileSize(long size) {
        if (size >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        } else if (size >= 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        }
        return size + "B";
    }

    /** The icon of a document kind by its extension with the dot; ic_f_unknown for any other. */
    public static int getFileIconByExtension(String extension) {
        switch (extension == null ? "" : extension.toLowerCase(Locale.ROOT)) {
            case ".doc":
            case ".docx":
                return R.drawable.ic_f_word;
            case ".xls":
            case ".xlsx":
                return R.drawable.ic_f_excel;
            case ".ppt":
            case ".pptx":
                return R.drawable.ic_f_ppt;
            case ".pdf":
                return R.drawable.ic_f_pdf;
            case ".txt":
                return R.drawable.ic_f_txt;
            case ".zip":
            case ".rar":
                return R.drawable.ic_f_zip;
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".bmp":
            case ".gif":
            case ".tiff":
                return R.drawable.ic_f_image;
            default:
                return R.drawable.ic_f_unknown;
        }
    }

    /** The icon of any file: by its extension, else by the kind of its type (video, audio), else the plain file icon. */
    public static int getFileIcon(String path) {
        String extension = getFileExtension(path);
        int icon = getFileIconByExtension(extension);
        if (icon != R.drawable.ic_f_unknown) {
            return icon;
        }
        String mimeType = extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
        if (mimeType != null && mimeType.startsWith("video/")) {
            return R.drawable.ic_f_video;
        } else if (mimeType != null && mimeType.startsWith("audio/")) {
            return R.drawable.ic_f_audio;
        }
        return R.drawable.ic_f_file;
    }
}
