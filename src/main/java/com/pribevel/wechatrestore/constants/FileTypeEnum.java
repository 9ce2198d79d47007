/*
 * Lists the dot-less file extensions for each document kind, and derives dotted forms and MIME
 * types from them in the same order.
 */
package com.pribevel.wechatrestore.constants;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件格式枚举
 */
public enum  FileTypeEnum {

    WORD("doc", "docx"),

    EXCEL("xls", "xlsx"),

    PPT("ppt", "pptx"),

    PDF("pdf"),

    IMAGE("jpg", "jpeg", "png", "bmp"),

    TIFF("tiff");

    private List<String> fileExtensions;

    FileTypeEnum(String... fileExtensions) {
        // Arrays.asList returns a fixed-size list, so callers of getFileExtensions cannot add or
        // remove entries.
        this.fileExtensions = Arrays.asList(fileExtensions);
    }

    public List<String> getFileExtensions() {
        return fileExtensions;
    }

    public List<String> getFileExtensionWithDot() {
        List<String> arr = new ArrayList<>();
        for (String ext : fileExtensions) {
            arr.add("." + ext);
        }
        return arr;
    }

    public List<String> getMimeTypes() {
        List<String> arr = new ArrayList<>();
        for (String ext : fileExtensions) {
            // MimeTypeMap returns null for an extension it does not know, and that null is added
            // anyway, which keeps positions aligned with fileExtensions.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            arr.add(mimeType);
        }
        return arr;
    }

}
