/*
 * Reads a video's pixel size from its metadata and gives zeros rather than failing.
 */
package com.pribevel.wechatrestore.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoUtil {

    /** {width, height} of the video in pixels; 0 for what cannot be read. */
    public static int[] getVideoWidthHeight(String videoPath) {
        // A new int array starts as {0, 0}, so any dimension that is not read stays 0.
        int[] size = new int[2];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // For a path it cannot open this throws IllegalArgumentException, a RuntimeException,
            // so the method returns the zeros.
            retriever.setDataSource(videoPath);
            size[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            size[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // In finally, so the retriever is released on success and on failure alike.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    private static int parse(String value) {
        // A non-numeric value throws NumberFormatException, which the caller's RuntimeException
        // catch absorbs.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
