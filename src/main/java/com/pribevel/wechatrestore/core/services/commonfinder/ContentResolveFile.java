/*
 * Immutable value object that moves between Android components as a Parcelable. writeToParcel
 * writes the path, the name and the size in that order, and the Parcel constructor reads them back
 * in the same order. CREATOR is the entry point the platform uses to rebuild the object.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.os.Parcel;
import android.os.Parcelable;

import com.pribevel.wechatrestore.utils.FileUtil;

/**
 * A file as the media store lists it: its path, name and size, handed between screens.
 */
public class ContentResolveFile implements Parcelable {
    private final String filePath;
    private final String fileName;
    private final long fileSize;

    public ContentResolveFile(String filePath, String fileName, long fileSize) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    /**
     * Reads in the same order that writeToParcel writes; reordering either side alone would swap
     * the path and the name.
     */
    protected ContentResolveFile(Parcel in) {
        this(in.readString(), in.readString(), in.readLong());
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The name's extension with its dot, e.g. ".docx". */
    public String getFileExtension() {
        return FileUtil.getFileExtension(fileName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so the flags are 0.
        return 0;
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild the class from a Parcel.
     */
    public static final Creator<ContentResolveFile> CREATOR = new Creator<ContentResolveFile>() {
        @Override
        public ContentResolveFile createFromParcel(Parcel in) {
            return new ContentResolveFile(in);
        }

        @Override
        public ContentResolveFile[] newArray(int size) {
            return new ContentResolveFile[size];
        }
    };
}
