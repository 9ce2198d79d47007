/*
 * Searches only WeChat's folder and decides each file's kind from its leading bytes rather than
 * its name, so a file counts whatever its name is. The extension returned becomes the extension of
 * the ExtFile.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.core.services.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Finds the images in WeChat's folder. WeChat keeps chat images without an extension, so a file
 * counts as an image by its first bytes, which also give its extension.
 */
public class WeixinImageFinder extends FileFinder {

    public WeixinImageFinder(String name) {
        super(name);
    }

    @Override
    protected List<String> getSearchDirs() {
        return Collections.singletonList(PathUtil.getWeixinDir());
    }

    @Override
    protected String getExtension(File file) {
        // Twelve bytes cover the longest signature checked here, the WebP one at offsets 8 to 11.
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            // One read can return fewer bytes, or -1 for an empty file; each test below checks n
            // first, so a short file never matches on zero bytes left unfilled.
            n = in.read(head);
        } catch (IOException e) {
            // A file that cannot be read is treated as not an image and skipped.
            return null;
        }
        // Bytes are masked with 0xff because Java bytes are signed: 0xFF read raw is -1 and would
        // not equal 0xFF.
        if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return ".jpg";
        } else if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ".png";
        } else if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return ".gif";
        } else if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return ".webp";
        } else if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return ".bmp";
        }
        return null;
    }
}
