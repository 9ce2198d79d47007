package com.pribevel.wechatrestore.core.services.commonfinder;

import java.io.File;

/**
 * A found file with the extension of its kind (with the dot, e.g. ".jpg"), which for WeChat's
 * files without one in their name is the one their content shows.
 */
public class ExtFile extends File {
    private final String extension;

    public ExtFile(File file, String extension) {
        super(file.getAbsolutePath());
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
