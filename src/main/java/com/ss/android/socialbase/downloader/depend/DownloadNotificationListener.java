/*
 * Turns download lifecycle callbacks into notifications, kept per download id in the
 * DownloadNotificationManager singleton. Each callback first runs the superclass handling, then
 * passes an event code to showNotification: 1 for prepare, 2 for start, -1 for failed, -2 for
 * pause, -3 for success and 11 for install-ready. Progress takes a separate path that only updates
 * byte counts while the download status is 4. Subclasses supply createNotification. Only
 * prepareNotification adds a newly created notification to the manager; the other paths use a
 * fresh, unregistered one when none is found for the id.
 */
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

public abstract class DownloadNotificationListener extends AbsDownloadListener implements DownloadEventListener {
    //通知栏相关
    private void showNotification(int event, DownloadInfo downloadInfo, BaseException baseException, boolean important) {
        if (downloadInfo != null) {
            // Progress (4) is handled by updateProgressNotification
            if (!downloadInfo.canShowNotification() || event == 4) {
                return;
            }
            DownloadNotification notification = DownloadNotificationManager.getInstance().getNotification(downloadInfo.getId());
            if (notification == null) {
                notification = createNotification();
            }
            notification.setTotalBytes(downloadInfo.getTotalBytes());
            // For event -3 the current byte count is set to the total. For example, a total of
            // 5000 with 4990 recorded still reports 5000 of 5000.
            if (event == -3) {
                notification.setCurBytes(downloadInfo.getTotalBytes());
            } else {
                notification.setCurBytes(downloadInfo.getCurBytes());
            }
            notification.refreshStatus(event, baseException, important);
        }
    }

    /**
     * The only path that adds a newly created notification to the manager; an existing
     * notification just receives the latest DownloadInfo.
     */
    private void prepareNotification(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            if (downloadInfo.canShowNotification()) {
                DownloadNotification notification = DownloadNotificationManager.getInstance().getNotification(downloadInfo.getId());
                if (notification == null) {
                    notification = createNotification();
                    DownloadNotificationManager.getInstance().addNotification(notification);
                } else {
                    notification.updateDownloadInfo(downloadInfo);
                }
            }
        }
    }

    private void updateProgressNotification(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // Acts only while the download status is 4, so progress calls that arrive in any other
            // status leave the notification untouched.
            if (downloadInfo.canShowNotification() && downloadInfo.getStatus() == 4) {
                DownloadNotification notification = DownloadNotificationManager.getInstance().getNotification(downloadInfo.getId());
                if (notification == null) {
                    notification = createNotification();
                }
                notification.updateProgress(downloadInfo.getCurBytes(), downloadInfo.getTotalBytes());
            }
        }
    }


    /**
     * Called whenever the manager holds no notification for a download id, by all three helper
     * methods.
     */
    protected abstract DownloadNotification createNotification();

    @Override
    public void onInstallReady(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // Install-ready is shown as important unless the download installs automatically
            // without a notification; unlike the other callbacks, this one calls no superclass
            // method.
            if (!downloadInfo.isAutoInstallWithoutNotification()) {
                showNotification(11, downloadInfo, null, true);
            }
        }
    }

    @Override
    public void onFailed(DownloadInfo downloadInfo, BaseException baseException) {
        super.onFailed(downloadInfo, baseException);
        showNotification(-1, downloadInfo, baseException, false);
    }

    @Override
    public void onPause(DownloadInfo downloadInfo) {

        super.onPause(downloadInfo);
        showNotification(-2, downloadInfo, null, false);
    }

    @Override
    public void onPrepare(DownloadInfo downloadInfo) {
        super.onPrepare(downloadInfo);
        // prepareNotification runs first, so the notification it registers is the one
        // showNotification then finds by id instead of building another.
        prepareNotification(downloadInfo);
        showNotification(1, downloadInfo, null, true);
    }

    @Override
    public void onProgress(DownloadInfo downloadInfo) {
        super.onProgress(downloadInfo);
        updateProgressNotification(downloadInfo);
    }

    @Override
    public void onStart(DownloadInfo downloadInfo) {
        super.onStart(downloadInfo);
        showNotification(2, downloadInfo, null, false);
    }

    @Override
    public void onSuccessed(DownloadInfo downloadInfo) {

        super.onSuccessed(downloadInfo);
        showNotification(-3, downloadInfo, null, false);
    }

}
