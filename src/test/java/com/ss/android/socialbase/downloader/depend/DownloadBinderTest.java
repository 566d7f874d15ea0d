/*
 * Sends each downloader callback interface across a binder boundary inside one process. remote
 * wraps a stub so that asInterface finds no local interface and must build a proxy, whose calls
 * travel through Parcels to the stub's onTransact. Each test records what the stub receives, then
 * checks which calls arrive, what they return, and how DownloadInfo and null survive the trip.
 * asInterface on the stub itself returns the same object.
 */
package com.ss.android.socialbase.downloader.depend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each binder interface called through the proxy that a binder from another process gets. */
@RunWith(RobolectricTestRunner.class)
public class DownloadBinderTest {

    /** A binder standing for the stub in another process: no local interface, transact forwarded. */
    private static IBinder remote(final Binder stub) {
        // A null from queryLocalInterface is what sends asInterface down the proxy path. The outer
        // binder relays every transaction to the stub's transact, so arguments and replies are
        // still written to and read from Parcels.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    private static DownloadInfo info() {
        // Both byte counts exceed Integer.MAX_VALUE, so a count carried as an int would fail
        // assertInfo. The two flags are chosen as true and false so that a swap between them would
        // show.
        DownloadInfo info = new DownloadInfo(42, 5_000_000_000L, true, false);
        info.setStatus(4);
        info.setCurBytes(3_000_000_000L);
        return info;
    }

    /**
     * Compares every field info() sets, so a DownloadInfo rebuilt on the stub's side must keep all
     * of them.
     */
    private static void assertInfo(DownloadInfo got) {
        assertEquals(42, got.getId());
        assertEquals(4, got.getStatus());
        assertEquals(3_000_000_000L, got.getCurBytes());
        assertEquals(5_000_000_000L, got.getTotalBytes());
        assertTrue(got.canShowNotification());
        assertFalse(got.isAutoInstallWithoutNotification());
    }

    @Test
    public void notificationClickCallbackCarriesDownloadInfo() throws Exception {
        final List<Object> calls = new ArrayList<>();
        NotificationClickCallback.NotificationClickCallbackStub stub = new NotificationClickCallback.NotificationClickCallbackStub() {
            public boolean onClick(Intent intent) { calls.add("click"); return true; }
            public boolean onClickInfo(DownloadInfo i) { calls.add(i); return i != null; }
            public boolean onDismiss(DownloadInfo i) { calls.add(i); return i == null; }
            public boolean onRetry(DownloadInfo i) { calls.add(i); return true; }
        };
        assertSame(stub, NotificationClickCallback.NotificationClickCallbackStub.asInterface(stub));
        NotificationClickCallback proxy = NotificationClickCallback.NotificationClickCallbackStub.asInterface(remote(stub));
        assertNotSame(stub, proxy);

        // onClickInfo returns whether its argument is non-null and onDismiss returns the opposite.
        // Together the four results show null arriving as null and a real info arriving as a
        // non-null object.
        assertTrue(proxy.onClickInfo(info()));
        assertFalse(proxy.onClickInfo(null));
        assertFalse(proxy.onDismiss(info()));
        assertTrue(proxy.onDismiss(null));
        assertTrue(proxy.onRetry(info()));
        // onClick comes back false through the proxy and the stub records no "click", although the
        // stub's own onClick returns true.
        assertFalse(proxy.onClick(new Intent()));

        // Five entries: info, null, info, null from the four calls above, then the info passed to
        // onRetry.
        assertEquals(5, calls.size());
        assertInfo((DownloadInfo) calls.get(0));
        assertNull(calls.get(1));
        assertInfo((DownloadInfo) calls.get(2));
        assertNull(calls.get(3));
        assertInfo((DownloadInfo) calls.get(4));
    }

    @Test
    public void notificationEventListenerCarriesEventTagAndEnabled() throws Exception {
        final List<Object> calls = new ArrayList<>();
        NotificationEventListener.NotificationEventListenerStub stub = new NotificationEventListener.NotificationEventListenerStub() {
            public String getTag() { return "tag-7"; }
            public void onEventJson(JSONObject json) { calls.add(json); }
            public String getName() { return "local"; }
            public void onNotificationEvent(int type, DownloadInfo i, String title, String msg) {
                calls.addAll(Arrays.asList(type, i, title, msg));
            }
            public boolean setEnabled(boolean enable) { calls.add(enable); return !enable; }
        };
        assertSame(stub, NotificationEventListener.NotificationEventListenerStub.asInterface(stub));
        NotificationEventListener proxy = NotificationEventListener.NotificationEventListenerStub.asInterface(remote(stub));

        // The stub records type, info, title and msg in that order. The second call therefore adds
        // -1, null, null and "after null", with the null title keeping its place.
        proxy.onNotificationEvent(3, info(), "title", "msg");
        proxy.onNotificationEvent(-1, null, null, "after null");
        // The stub returns the negation of its argument, so true shows that false reached it.
        assertTrue(proxy.setEnabled(false));
        assertEquals("tag-7", proxy.getTag());
        // getTag crossed intact above, but onEventJson records nothing and getName comes back
        // null, although the stub returns "local".
        proxy.onEventJson(new JSONObject());
        assertNull(proxy.getName());

        // Nine entries: four from each notification event plus the false from setEnabled.
        assertEquals(9, calls.size());
        assertEquals(3, calls.get(0));
        assertInfo((DownloadInfo) calls.get(1));
        assertEquals(Arrays.asList("title", "msg", -1, null, null, "after null", false), calls.subList(2, 9));
    }

    @Test
    public void processCallbackCarriesProgressOnly() throws Exception {
        final List<Object> calls = new ArrayList<>();
        ProcessCallback.ProcessCallbackStub stub = new ProcessCallback.ProcessCallbackStub() {
            public void notifyProgress(int current, int max) { calls.add(current + "/" + max); }
            public void onProcessError(BaseException e) { calls.add(e); }
            public void onProcessStart() { calls.add("start"); }
        };
        assertSame(stub, ProcessCallback.ProcessCallbackStub.asInterface(stub));
        ProcessCallback proxy = ProcessCallback.ProcessCallbackStub.asInterface(remote(stub));

        proxy.onProcessStart();
        proxy.notifyProgress(3, 10);
        proxy.onProcessError(new BaseException(1, "lost"));
        // Only notifyProgress reaches the stub: onProcessStart and onProcessError leave no entry,
        // so the list holds just "3/10".
        assertEquals(Arrays.<Object>asList("3/10"), calls);
    }

    @Test
    public void retryDelayCalculatorBringsTheDelayBack() throws Exception {
        final List<Object> calls = new ArrayList<>();
        RetryDelayCalculator.RetryDelayCalculatorStub stub = new RetryDelayCalculator.RetryDelayCalculatorStub() {
            public long calculateDelay(int retryCount, int retryCountAll) { return retryCount * 10_000_000_000L + retryCountAll; }
            public void notifyRetry(DownloadInfo i, String s) { calls.add(s); }
        };
        assertSame(stub, RetryDelayCalculator.RetryDelayCalculatorStub.asInterface(stub));
        RetryDelayCalculator proxy = RetryDelayCalculator.RetryDelayCalculatorStub.asInterface(remote(stub));

        // Worked example: 2 × 10_000_000_000 + 5 = 20_000_000_005, which is beyond int range, so
        // the reply has to carry the full long.
        assertEquals(20_000_000_005L, proxy.calculateDelay(2, 5));
        proxy.notifyRetry(info(), "retry");
        // The stub's notifyRetry never ran, so nothing was recorded.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void downloadForbiddenCallbackCarriesHosts() throws Exception {
        final List<Object> calls = new ArrayList<>();
        DownloadForbiddenCallback.DownloadForbiddenCallbackStub stub = new DownloadForbiddenCallback.DownloadForbiddenCallbackStub() {
            public Uri getForbiddenUri(String host, String ip) { return Uri.parse("http://" + ip); }
            public void setForbiddenHosts(List<String> list) { calls.add(list); }
            // isForbidden reads the last list recorded. Its answer therefore shows whether the
            // previous setForbiddenHosts arrived carrying a list or null.
            public boolean isForbidden() { return calls.get(calls.size() - 1) != null; }
        };
        assertSame(stub, DownloadForbiddenCallback.DownloadForbiddenCallbackStub.asInterface(stub));
        DownloadForbiddenCallback proxy = DownloadForbiddenCallback.DownloadForbiddenCallbackStub.asInterface(remote(stub));

        proxy.setForbiddenHosts(Arrays.asList("a.example", "b.example"));
        assertTrue(proxy.isForbidden());
        proxy.setForbiddenHosts(null);
        assertFalse(proxy.isForbidden());
        assertNull(proxy.getForbiddenUri("a.example", "127.0.0.1"));
        // The host list arrives equal to the one sent, and the null arrives as null.
        assertArrayEquals(new Object[] {Arrays.asList("a.example", "b.example"), null}, calls.toArray());
    }
}
