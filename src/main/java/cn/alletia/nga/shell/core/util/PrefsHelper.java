/*
 * Static wrapper over named SharedPreferences files: a main store, a random store, a red-dot
 * store, and one named after the app package. Most get and put helpers work on the main file, the
 * Random variants work on the random file, and the red-dot file is only handed out. Every write
 * uses commit(), which writes synchronously on the calling thread. setContext must run before any
 * helper that reaches appContext.
 */
package cn.alletia.nga.shell.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * SharedPreferences 统一操作类
 *
 */
public class PrefsHelper {

    /**
     * These are the file names passed to getSharedPreferences; renaming one leaves the values
     * already stored under the old name unread.
     */
    private final static String PREF_NAME = "cn.alletia.adpsdk.pref";
    public final static String REDDOT_PREF_NAME = "cn.alletia.adpsdk.reddot.pref";
    private final static String RANDOM_PREF_NAME = "cn.alletia.adpsdk.random.pref";

    /**
     * Read by getPrefs, getRandomPrefs and getRedDotPrefs, which throw NullPointerException while
     * it is still null.
     */
    public static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    @SuppressLint("InlinedApi")
    public static SharedPreferences getPrefs() {
        int mode = Context.MODE_PRIVATE;
        // MODE_MULTI_PROCESS exists from API 11 (HONEYCOMB) and makes getSharedPreferences reload
        // the file if another process changed it. Older versions open the file with MODE_PRIVATE
        // alone, and the same choice is repeated in each getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        return appContext.getSharedPreferences(PREF_NAME, mode);
    }

    @SuppressLint("InlinedApi")
    public static SharedPreferences getSharedPrefs(Context context) {
        int mode = Context.MODE_PRIVATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        // Unlike the other getters, this uses the given context and a file named after the
        // package, e.g. com.example.app, so it works without setContext.
        return context.getSharedPreferences(context.getApplicationContext().getPackageName(), mode);
    }

    @SuppressLint("InlinedApi")
    public static SharedPreferences getRandomPrefs() {
        int mode = Context.MODE_PRIVATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        return appContext.getSharedPreferences(RANDOM_PREF_NAME, mode);
    }

    @SuppressLint("InlinedApi")
    public static SharedPreferences getRedDotPrefs() {
        int mode = Context.MODE_PRIVATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = Context.MODE_MULTI_PROCESS;
        }
        return appContext.getSharedPreferences(REDDOT_PREF_NAME, mode);
    }

    public static float getFloat(String prefKey, float defaultVal) {
        return getPrefs().getFloat(prefKey, defaultVal);
    }

    public static void putFloat(String prefKey, float val) {
        // commit() blocks until the write finishes; its boolean result is ignored here.
        getPrefs().edit().putFloat(prefKey, val).commit();
    }

    public static int getInt(String prefKey, int defaultVal) {
        return getPrefs().getInt(prefKey, defaultVal);
    }

    public static void putInt(String prefKey, int value) {
        getPrefs().edit().putInt(prefKey, value).commit();
    }

    public static long getLong(String prefKey, long defaultVal) {
        return getPrefs().getLong(prefKey, defaultVal);
    }

    public static void putLong(String prefKey, long value) {
        getPrefs().edit().putLong(prefKey, value).commit();
    }

    public static String getString(String prefKey, String defaultVal) {
        return getPrefs().getString(prefKey, defaultVal);
    }


    public static void putString(String prefKey, String value) {
        getPrefs().edit().putString(prefKey, value).commit();
    }

    public static boolean getBoolean(String prefKey, boolean defaultVal) {
        return getPrefs().getBoolean(prefKey, defaultVal);
    }

    public static void putBoolean(String prefKey, boolean value) {
        getPrefs().edit().putBoolean(prefKey, value).commit();
    }

    /**
     * Clears the main and the random preferences.
     */
    public static void clearAll() {
        // The red-dot file and the package-named file are left as they are.
        getPrefs().edit().clear().commit();
        /* 清空随机相关Key*/
        getRandomPrefs().edit().clear().commit();
    }

    public static void removeKey(String key) {
        getPrefs().edit().remove(key).commit();
    }

    public static void increment(String adKey) {
        // A missing key reads as 0, so the first call stores 1. A key holding a non-int value
        // makes getInt throw ClassCastException.
        int count = getInt(adKey, 0);
        putInt(adKey, ++count);
    }


    public static boolean randomContains(String key) {
        // Checks only the random file; contains checks the main file.
        return getRandomPrefs().contains(key);
    }

    public static int getRandomInt(String prefKey, int defaultVal) {
        return getRandomPrefs().getInt(prefKey, defaultVal);
    }

    public static void putRandomInt(String prefKey, int value) {
        getRandomPrefs().edit().putInt(prefKey, value).commit();
    }

    public static long getRandomLong(String prefKey, long defaultVal) {
        return getRandomPrefs().getLong(prefKey, defaultVal);
    }

    public static void putRandomLong(String prefKey, long value) {
        getRandomPrefs().edit().putLong(prefKey, value).commit();
    }

    public static String getRandomString(String prefKey, String defaultVal) {
        return getRandomPrefs().getString(prefKey, defaultVal);
    }

    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    public static void putRandomString(String prefKey, String value) {
        getRandomPrefs().edit().putString(prefKey, value).commit();
    }

    public static boolean getRandomBoolean(String prefKey, boolean defaultVal) {
        return getRandomPrefs().getBoolean(prefKey, defaultVal);
    }

    public static void putRandomBoolean(String prefKey, boolean value) {
        getRandomPrefs().edit().putBoolean(prefKey, value).commit();
    }

    public static void incrementRandom(String adKey) {
        // Same as increment, but on the random file: a missing key becomes 1.
        int count = getRandomInt(adKey, 0);
        putRandomInt(adKey, ++count);
    }

    /**
     * only when key exists then save. 前提条件已经已经存在
     */
    public static void incrementIfExists(String adKey) {
        // -1 marks a missing key, so a key that is absent or actually stores -1 is left unchanged;
        // a stored 4 becomes 5.
        int count = getInt(adKey, -1);
        if (count != -1) {
            putInt(adKey, ++count);
        }
    }

    /**
     * only when key exists then save. 前提条件已经已经存在
     */
    public static void incrementRandomIfExists(String adKey) {
        // Same -1 rule as incrementIfExists, applied to the random file.
        int count = getRandomInt(adKey, -1);
        if (count != -1) {
            putRandomInt(adKey, ++count);
        }
    }

    public static void removeRandomKey(String key) {
        // Removes the key only from the random file; removeKey removes from the main file.
        getRandomPrefs().edit().remove(key).commit();
    }
}
