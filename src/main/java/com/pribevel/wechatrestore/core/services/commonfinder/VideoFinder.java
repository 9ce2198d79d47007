/*
 * Fixes FileByExtensionFinder's list to common video extensions; the matching ignores case.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import java.util.Arrays;

/** Finds videos on the whole device. */
public class VideoFinder extends FileByExtensionFinder {

    public VideoFinder(String name) {
        super(name, Arrays.asList(".mp4", ".3gp", ".mkv", ".avi", ".mov", ".wmv", ".flv", ".m4v"));
    }
}
