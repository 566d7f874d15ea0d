/*
 * Declares the same prepare, start, progress, pause, success and failure callbacks as
 * DownloadEventListener, without onInstallReady, as a class rather than an interface.
 */
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Base for download listeners: each event does nothing here, so a subclass overrides only the
 * events it handles.
 */
public abstract class AbsDownloadListener {
    public void onPrepare(DownloadInfo downloadInfo) {
    }

    public void onStart(DownloadInfo downloadInfo) {
    }

    public void onProgress(DownloadInfo downloadInfo) {
    }

    public void onPause(DownloadInfo downloadInfo) {
    }

    public void onSuccessed(DownloadInfo downloadInfo) {
    }

    /**
     * baseException carries the failure's error code and message.
     */
    public void onFailed(DownloadInfo downloadInfo, BaseException baseException) {
    }
}
