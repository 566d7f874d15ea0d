/*
 * Drives DownloadNotificationListener through a download's events and reads what was posted from
 * Robolectric's NotificationManager shadow. A Listener subclass counts how often
 * createNotification is called. The first test walks one download from prepare to install-ready,
 * checking text, title and progress after each event, and checks that exactly one notification
 * stays registered with DownloadNotificationManager under the download id. The second test checks
 * that a hidden download, an auto-install download and a null info post nothing.
 */
package com.ss.android.socialbase.downloader.depend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helpers below look notifications up in this shadow by download id, which is 21 or 22 in
     * these tests.
     */
    private final ShadowNotificationManager shown =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The library caller's part: it knows the download its notification is for. */
    private class Listener extends DownloadNotificationListener {
        final int id;
        int created;

        Listener(int id) {
            this.id = id;
        }

        @Override
        protected DownloadNotification createNotification() {
            // Counted so the test can show that a repeated onPrepare reuses the registered
            // notification instead of creating another.
            created++;
            return new DownloadNotification(app, id, "game.apk");
        }
    }

    private String text(int id) {
        return shown.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private int percent(int id) {
        // Reads the progress extra, which stays 0 until a progress update is shown.
        return shown.getNotification(id).extras.getInt(Notification.EXTRA_PROGRESS);
    }

    @Test
    public void eventsKeepOneRegisteredNotificationInStep() {
        Listener listener = new Listener(21);
        DownloadInfo info = new DownloadInfo(21, 1000, true, false);

        listener.onPrepare(info);
        DownloadNotification registered = DownloadNotificationManager.getInstance().getNotification(21);
        assertNotNull(registered);
        assertEquals("Waiting to download", text(21));
        assertEquals("game.apk", shown.getNotification(21).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        info.setStatus(2);
        listener.onStart(info);
        assertEquals("Downloading", text(21));

        info.setCurBytes(100);
        listener.onProgress(info); // status is not 4 yet: no update
        assertEquals(0, percent(21));
        info.setStatus(4);
        info.setCurBytes(250);
        listener.onProgress(info);
        // Worked example: 250 of 1000 bytes is 25 percent.
        assertEquals(25, percent(21));

        info.setStatus(-2);
        listener.onPause(info);
        assertEquals("Paused", text(21));
        // Pausing changes the text but keeps the last shown progress.
        assertEquals(25, percent(21));

        listener.onFailed(info, new BaseException(1001, "disk full"));
        // The failure text carries the exception's code and message, here 1001 and "disk full".
        assertEquals("Download failed (1001): disk full", text(21));

        listener.onSuccessed(info);
        assertEquals("Download complete", text(21));
        listener.onInstallReady(info);
        assertEquals("Ready to install", text(21));

        listener.onPrepare(info); // a second prepare refreshes the registered one
        assertEquals(1, listener.created);
        assertEquals(registered, DownloadNotificationManager.getInstance().getNotification(21));
        // After every event there is still a single posted notification, because each update
        // reused id 21.
        assertEquals(1, shown.size());
    }

    @Test
    public void nothingForDownloadsWithoutNotificationOrAutoInstall() {
        Listener listener = new Listener(22);
        // The third constructor argument is false, so this download does not show notifications.
        // Every event for it is ignored, as is the null info passed afterwards.
        DownloadInfo hidden = new DownloadInfo(22, 1000, false, false);
        hidden.setStatus(4);
        listener.onPrepare(hidden);
        listener.onStart(hidden);
        listener.onProgress(hidden);
        listener.onSuccessed(hidden);
        listener.onFailed(hidden, new BaseException(1, "x"));
        listener.onPrepare(null);

        // The fourth argument is true, so this download is marked for auto-install without
        // notification, and install-ready posts nothing either.
        listener.onInstallReady(new DownloadInfo(22, 1000, true, true));
        assertEquals(0, listener.created);
        assertNull(DownloadNotificationManager.getInstance().getNotification(22));
        assertEquals(0, shown.size());
    }
}
