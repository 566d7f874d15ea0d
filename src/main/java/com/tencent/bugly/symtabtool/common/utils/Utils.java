/*
 * Small static helpers for URL encoding and sleeping.
 */
package com.tencent.bugly.symtabtool.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Utils {

    private Utils() {
    }

    // URL-encodes with UTF-8; null stays null.
    public static String urlEncodeString(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorLog.exception(e);
            // Falls back to the unencoded string so callers still get a value.
            return str;
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
