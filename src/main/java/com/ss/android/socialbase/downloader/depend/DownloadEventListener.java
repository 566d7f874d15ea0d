/*
 * Interface form of the download callbacks, one for each step from prepare to ready-to-install. An
 * implementor must handle all seven.
 */
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The events of one download's life, each with its current DownloadInfo.
 */
public interface DownloadEventListener {
    void onPrepare(DownloadInfo downloadInfo);

    void onStart(DownloadInfo downloadInfo);

    void onProgress(DownloadInfo downloadInfo);

    void onPause(DownloadInfo downloadInfo);

    void onSuccessed(DownloadInfo downloadInfo);

    /**
     * A failure also hands over a BaseException with its error code and message.
     */
    void onFailed(DownloadInfo downloadInfo, BaseException baseException);

    void onInstallReady(DownloadInfo downloadInfo);
}
