package com.pribevel.wechatrestore.core.services.commonfinder;

import java.util.Arrays;

/** Finds voices and other sound files on the whole device. */
public class VoiceFinder extends FileByExtensionFinder {

    public VoiceFinder(String name) {
        super(name, Arrays.asList(".amr", ".mp3", ".wav", ".m4a", ".aac", ".ogg"));
    }
}
