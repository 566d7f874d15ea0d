/*
 * Process-wide singleton, created eagerly, that maps a download id to its DownloadNotification.
 * Callers register a notification once and look it up by id afterwards. Every access locks the
 * SparseArray, so lookups and registrations from several threads never interleave.
 */
package com.ss.android.socialbase.downloader.notification;

import android.util.SparseArray;

/**
 * Keeps the registered notifications by download id, so every callback for a download finds the
 * same one.
 */
public class DownloadNotificationManager {
    private static final DownloadNotificationManager INSTANCE = new DownloadNotificationManager();

    private final SparseArray<DownloadNotification> notifications = new SparseArray<>();

    private DownloadNotificationManager() {
    }

    public static DownloadNotificationManager getInstance() {
        return INSTANCE;
    }

    public DownloadNotification getNotification(int id) {
        synchronized (notifications) {
            // Null when no notification is registered for that id.
            return notifications.get(id);
        }
    }

    public void addNotification(DownloadNotification notification) {
        // Null is ignored, and a second notification with the same id replaces the first.
        if (notification == null) {
            return;
        }
        synchronized (notifications) {
            notifications.put(notification.getId(), notification);
        }
    }
}
