/*
 * Checked exception that pairs an int error code with a message. getErrorMessage returns the
 * message that was given to the constructor.
 */
package com.ss.android.socialbase.downloader.exception;

/**
 * A download failure: an error code and a message. Handed to ProcessCallback.onProcessError and
 * DownloadNotificationListener.onFailed, which shows it in the failed notification.
 */
public class BaseException extends Exception {
    /**
     * final, so it is set once in the constructor and never changes.
     */
    private final int errorCode;

    public BaseException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
