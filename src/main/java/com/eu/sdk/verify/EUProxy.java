/*
 * Static HTTP GET helper: it builds the ad-info URL from the SDK settings and returns the whole
 * response body as UTF-8 text, or null on any failure. Every failure path logs a line before it
 * returns.
 */
package com.eu.sdk.verify;

import com.eu.sdk.EUSDK;
import com.eu.sdk.SDKParams;
import com.eu.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the channel server, whose address is EU_SERVER_URL in the SDK settings. Blocking:
 * call off the main thread.
 */
public class EUProxy {

    /**
     * The app's ad parameters (the channel server's JSON, keyed by EU_APPID), or null when the
     * request fails or the server refuses it.
     */
    public static String getAdInfo() {
        SDKParams params = EUSDK.getInstance().getSDKParams();
        // Without a server address there is nothing to request, so this returns null before any
        // connection is opened.
        if (params == null || params.getString("EU_SERVER_URL") == null) {
            Log.d("EUSDK", "getAdInfo: no EU_SERVER_URL in the settings");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String url = params.getString("EU_SERVER_URL") + "/getAdInfo?appID="
                    + URLEncoder.encode(String.valueOf(params.getString("EU_APPID")), "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts bound how long the calling thread can block.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 gives null, and no body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("EUSDK", "getAdInfo: server answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d("EUSDK", "getAdInfo failed: " + Log.getStackTraceString(e));
            return null;
        } finally {
            // finally disconnects on every path: success, refusal or exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
