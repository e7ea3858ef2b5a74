package com.ksjgs.app.libmedia.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo, video or voice file picked or recorded by the user, with its upload state. Two entries
 * are equal when they have the same path.
 */
public class MediaFile implements Parcelable {

    /**
     * Values of type.
     */
    public static final int photo = 1;
    public static final int video = 2;
    public static final int audio = 3;

    /** Media store id, 0 when the file did not come from the media store. */
    public int id;
    /** {@link #photo}, {@link #video} or {@link #audio}. */
    public int type;
    /** The local file. */
    public String path;
    public String name;
    public String mimeType;
    /** Bytes. */
    public long size;
    /** Length as the producer gives it (the media store gives milliseconds). */
    public long duration;
    public long dateAdded;
    /** A video's thumbnail image. */
    public String thumbPath;
    /** The file that is uploaded: the compressed copy, or path itself. */
    public String uploadPath;
    /** Where the file is once uploaded. */
    public String url;
    /** uploadPath holds the compressed file. */
    public boolean compress;
    public boolean uploading;
    public boolean uploaded;

    public MediaFile() {
    }

    public MediaFile(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Only the path counts; upload state and the other fields are ignored, so a list lookup finds
     * an entry by path alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaFile)) {
            return false;
        }
        String otherPath = ((MediaFile) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        // Follows equals: the same path gives the same hash.
        return path == null ? 0 : path.hashCode();
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; a new field has to be
     * added to both.
     */
    protected MediaFile(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        path = in.readString();
        name = in.readString();
        mimeType = in.readString();
        size = in.readLong();
        duration = in.readLong();
        dateAdded = in.readLong();
        thumbPath = in.readString();
        uploadPath = in.readString();
        url = in.readString();
        // Booleans travel as bytes; any nonzero byte is true.
        compress = in.readByte() != 0;
        uploading = in.readByte() != 0;
        uploaded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(dateAdded);
        dest.writeString(thumbPath);
        dest.writeString(uploadPath);
        dest.writeString(url);
        dest.writeByte((byte) (compress ? 1 : 0));
        dest.writeByte((byte) (uploading ? 1 : 0));
        dest.writeByte((byte) (uploaded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
