/*
 * Download state that moves between components as a Parcelable. status and curBytes change as the
 * download runs through their setters. id and the two notification flags are final, and totalBytes
 * has no setter.
 */
package com.ss.android.socialbase.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one download: its id, status (the event codes DownloadNotificationListener uses), bytes
 * done and total, and whether it may show a notification. Travels through binder calls as a
 * Parcelable; createFromParcel reads the fields in the order writeToParcel writes them.
 */
public class DownloadInfo implements Parcelable {
    private final int id;
    private int status;
    private long curBytes;
    private long totalBytes;
    private final boolean showNotification;
    private final boolean autoInstallWithoutNotification;

    /**
     * status and curBytes start at 0 here and are only set later through the setters.
     */
    public DownloadInfo(int id, long totalBytes, boolean showNotification, boolean autoInstallWithoutNotification) {
        this.id = id;
        this.totalBytes = totalBytes;
        this.showNotification = showNotification;
        this.autoInstallWithoutNotification = autoInstallWithoutNotification;
    }

    /**
     * A new field has to be read at the same position here as it is written in writeToParcel, or
     * every later field is read from the wrong bytes.
     */
    protected DownloadInfo(Parcel in) {
        id = in.readInt();
        status = in.readInt();
        curBytes = in.readLong();
        totalBytes = in.readLong();
        // Each boolean travels as one byte, 1 for true, and any nonzero byte reads back as true.
        showNotification = in.readByte() != 0;
        autoInstallWithoutNotification = in.readByte() != 0;
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(status);
        dest.writeLong(curBytes);
        dest.writeLong(totalBytes);
        dest.writeByte((byte) (showNotification ? 1 : 0));
        dest.writeByte((byte) (autoInstallWithoutNotification ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean canShowNotification() {
        return showNotification;
    }

    public boolean isAutoInstallWithoutNotification() {
        return autoInstallWithoutNotification;
    }
}
