/*
 * Holds one queued conversion's source path, source type, status and output format, and moves it
 * across Android Parcels. writeToParcel writes four strings in a fixed order: path, type name,
 * status name, output format. The Parcel constructor reads them back in that same order, so the
 * two methods must change together. Status and output format can be changed after construction,
 * and equals and hashCode use all four fields.
 */
package com.zennoza.pdfconverterpro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents an item in the UI conversion queue
 */
public class QueuedConversion implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor when the platform unparcels them.
     */
    public static final Parcelable.Creator<QueuedConversion> CREATOR = new Creator<QueuedConversion>() {

        @Override
        public QueuedConversion createFromParcel(Parcel in) {
            return new QueuedConversion(in);
        }

        @Override
        public QueuedConversion[] newArray(int size) {
            return new QueuedConversion[size];
        }
    };
    String mPath;
    Type mConversionType;
    Status mConversionStatus;
    String mOutputFormat;

    public QueuedConversion(String pPath, Type pConversionType, Status pConversionStatus, String pOutputFormat) {
        this.mPath = pPath;
        this.mConversionType = pConversionType;
        this.mConversionStatus = pConversionStatus;
        this.mOutputFormat = pOutputFormat;
    }

    public QueuedConversion(Parcel in) {
        // The type and status strings are the enum names written by writeToParcel. Enum.valueOf
        // throws IllegalArgumentException if a name does not match a constant.
        this(in.readString(), Type.valueOf(in.readString()), Status.valueOf(in.readString()), in.readString());
    }

    public String getPath() {
        return mPath;
    }

    public Type getConversionType() {
        return mConversionType;
    }

    public String getOutputFormat() {
        return mOutputFormat;
    }

    public void setOutputFormat(String pOutputFormat) {
        this.mOutputFormat = pOutputFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type and status must be non-null when written, because name() is called on them.
        dest.writeString(mPath);
        dest.writeString(mConversionType.name());
        dest.writeString(mConversionStatus.name());
        dest.writeString(mOutputFormat);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        QueuedConversion that = (QueuedConversion) o;

        // Enums are compared by identity. Strings are compared null-safely, so two null paths or
        // formats count as equal.
        if (mConversionStatus != that.mConversionStatus)
            return false;
        if (mConversionType != that.mConversionType)
            return false;
        if (mOutputFormat != null ? !mOutputFormat.equals(that.mOutputFormat) : that.mOutputFormat != null)
            return false;
        if (mPath != null ? !mPath.equals(that.mPath) : that.mPath != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the four field hashes with the usual 31 multiplier, using 0 for a null field.
        // Changing the status or output format changes the hash. This matters while the item sits
        // in a hash-based collection.
        int result = mPath != null ? mPath.hashCode() : 0;
        result = 31 * result + (mConversionType != null ? mConversionType.hashCode() : 0);
        result = 31 * result + (mConversionStatus != null ? mConversionStatus.hashCode() : 0);
        result = 31 * result + (mOutputFormat != null ? mOutputFormat.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns just the path. The update event logs this string.
        return getPath();
    }

    /**
     * Builds a new instance from the same field values. Strings and enum constants cannot be
     * changed, so the copy's later setter calls do not affect this object.
     */
    public QueuedConversion deepCopy() {
        return new QueuedConversion(mPath, mConversionType, mConversionStatus, mOutputFormat);
    }

    public enum Type {
        LOCAL_FILE, URL_DOWNLOAD
    }

    public enum Status {
        STILL_QUEUED, CONVERTING, FAILED, SUCCESS
    }

    public Status getConversionStatus() {
        return mConversionStatus;
    }

    public void setConversionStatus(Status pConversionStatus) {
        this.mConversionStatus = pConversionStatus;
    }
}
