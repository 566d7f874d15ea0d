/*
 * Holds one download's latest status, byte counts and error. On every updateProgress or
 * refreshStatus call it rebuilds the whole notification from those values and posts it again. The
 * setters and updateDownloadInfo only store values, and nothing appears until one of those two
 * methods runs. Posting again under the same id replaces the earlier notification.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import cn.alletia.nga.R;

/**
 * One download's notification, posted under the download id through NotificationManager. Status
 * codes are DownloadNotificationListener's events: 1 prepare, 2 start, 4 downloading, -2 paused,
 * -3 succeeded, -1 failed, 11 ready to install. An important refresh alerts the user again; the
 * others update silently.
 */
public class DownloadNotification {
    /**
     * Every download notification shares this one channel id.
     */
    private static final String CHANNEL_ID = "downloader";

    private final Context context;
    private final int id;
    private final String title;
    /**
     * status, the byte counts and error are the state that show draws from.
     */
    private int status;
    private long curBytes;
    private long totalBytes;
    private BaseException error;

    public DownloadNotification(Context context, int id, String title) {
        // The application context is kept, so this object never holds an activity for as long as
        // the download lasts.
        this.context = context.getApplicationContext();
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void updateDownloadInfo(DownloadInfo downloadInfo) {
        status = downloadInfo.getStatus();
        curBytes = downloadInfo.getCurBytes();
        totalBytes = downloadInfo.getTotalBytes();
    }

    public void updateProgress(long curBytes, long totalBytes) {
        this.curBytes = curBytes;
        this.totalBytes = totalBytes;
        // Progress updates force status 4 (downloading) and pass important as false, so they never
        // alert again.
        status = 4;
        show(false);
    }

    /**
     * The error is overwritten on each call, so an event passed without an exception clears an
     * earlier one.
     */
    public void refreshStatus(int event, BaseException baseException, boolean important) {
        status = event;
        error = baseException;
        show(important);
    }

    private void show(boolean important) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel is required; calling this again with an existing id does
            // not add a second channel, so it is done on every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.downloader_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Prepare, start and downloading count as active: ongoing, not auto-cancelled, and shown
        // with the download icon.
        boolean active = status == 1 || status == 2 || status == 4;
        int icon = android.R.drawable.stat_sys_download_done;
        String text;
        switch (status) {
            case 1:
                text = context.getString(R.string.downloader_status_waiting);
                break;
            case -2:
                text = context.getString(R.string.downloader_status_paused);
                break;
            case -3:
                text = context.getString(R.string.downloader_status_done);
                break;
            case -1:
                icon = android.R.drawable.stat_sys_warning;
                // With no stored error the plain failed text is used; otherwise the code and
                // message are formatted into the failed text.
                text = error == null ? context.getString(R.string.downloader_status_failed_plain)
                        : context.getString(R.string.downloader_status_failed, error.getErrorCode(), error.getErrorMessage());
                break;
            case 11:
                text = context.getString(R.string.downloader_status_install);
                break;
            // Status 2 and 4, and any code not listed above, show the downloading text.
            default:
                text = context.getString(R.string.downloader_status_downloading);
                break;
        }
        if (active) {
            icon = android.R.drawable.stat_sys_download;
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(active)
                .setAutoCancel(!active)
                .setOnlyAlertOnce(!important);
        // Paused keeps its progress bar, so the user still sees how far the download got.
        if (active || status == -2) {
            // For example, 250 of 1000 bytes gives 25. A total of 0 or less gives 0 and an
            // indeterminate bar, so the division is never by zero.
            int percent = totalBytes > 0 ? (int) (curBytes * 100 / totalBytes) : 0;
            builder.setProgress(100, percent, totalBytes <= 0);
        }
        // The same id is used each time, so this replaces the download's previous notification.
        manager.notify(id, builder.build());
    }
}
