/*
 * Serves a small byte array over a local JDK HttpServer and drives the download plug-in against it
 * twice. The first run uses a wrong MD5 and expects a failure toast and no file. The second uses
 * the right MD5 in upper case and expects an install intent for the saved file. waitFor polls the
 * main looper because the download finishes off the test thread. The server is stopped after each
 * test.
 */
package com.eu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;

import com.eu.sdk.base.PluginFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadTest extends EuSdkTestBase {

    /**
     * The content only needs a known MD5, not a real package.
     */
    private static final byte[] APK = "not really an apk".getBytes();
    // MD5 of APK
    private static final String APK_MD5 = "441f18c45d9c1af892034542fbadd0b7";

    /**
     * This stays null in a test that starts no server, which stopServer checks for.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private interface Check {
        boolean done();
    }

    /**
     * Polls up to 500 rounds of idle() plus a 20 ms sleep, about 10 s, before failing. The sleep
     * gives the download time to progress, and idle() runs the callbacks it posts to the main
     * looper.
     */
    private static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (check.done()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    @Test
    public void downloadRefusesAWrongMd5AndHandsAGoodFileToTheInstaller() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, APK.length);
                OutputStream out = ex.getResponseBody();
                out.write(APK);
                out.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        final MainActivity main = createMain().get();
        IDownload download = (IDownload) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_DOWNLOAD);
        // The expected save path, built from the app name and version that are passed to download
        // below.
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Game_2.0.apk");

        // The MD5 given here does not match the served bytes, so the download must fail, leave no
        // file and start no activity.
        download.download("com.example.game", "Game", url, "2.0", "0123456789abcdef0123456789abcdef", false, true);
        waitFor(new Check() {
            public boolean done() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败");
            }
        });
        assertFalse(file.exists());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The upper-cased MD5 still matches, so the comparison ignores case.
        download.download("com.example.game", "Game", url, "2.0", APK_MD5.toUpperCase(), true, false);
        final Intent[] started = new Intent[1];
        waitFor(new Check() {
            public boolean done() {
                started[0] = shadowOf(main).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The read permission lets the receiving installer open the file through the intent's URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The platform's check for a file:// URI leaving the app (targetSdkVersion 29).
        StrictMode.initVmDefaults(main.getApplicationInfo());
        started[0].prepareToLeaveProcess(main);
        assertEquals(new String(APK), new String(main.getContentResolver().openInputStream(started[0].getData()).readAllBytes()));
        assertEquals(new String(APK), new String(Files.readAllBytes(file.toPath())));
    }
}
