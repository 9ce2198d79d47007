package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Finds the files whose name ends in one of the given extensions (with the dot, any case).
 */
public class FileByExtensionFinder extends FileFinder {
    private final List<String> extensions;

    public FileByExtensionFinder(String name, List<String> extensions) {
        super(name);
        this.extensions = extensions;
    }

    @Override
    protected String getExtension(File file) {
        String extension = FileUtil.getFileExtension(file.getName());
        for (String e : extensions) {
            if (e.equalsIgnoreCase(extension)) {
                return extension;
            }
        }
        return null;
    }
}
