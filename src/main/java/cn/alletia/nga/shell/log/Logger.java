package cn.alletia.nga.shell.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The shell's log. Errors and warnings always go to logcat; log() lines only when the config's
 * "c" key is TRACE. The config also carries other settings that are read with getConfig.
 */
public class Logger {

    private static final String TAG = "NGAShell";

    private static volatile Map<String, String> config = new HashMap<String, String>();

    public static void setConfig(Map<String, String> newConfig) {
        config = newConfig != null ? newConfig : new HashMap<String, String>();
    }

    public static String getConfig(String key) {
        return config.get(key);
    }

    public static void log(String format, Object... args) {
        if ("TRACE".equals(config.get("c"))) {
            Log.d(TAG, String.format(format, args));
        }
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void logException(Exception e) {
        logError(e);
    }
}
