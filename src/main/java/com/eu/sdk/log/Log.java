/*
 * Thin static wrapper over android.util.Log for debug lines and stack-trace text.
 */
package com.eu.sdk.log;

/**
 * The SDK's log, written to the Android log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static String getStackTraceString(Throwable e) {
        return android.util.Log.getStackTraceString(e);
    }
}
