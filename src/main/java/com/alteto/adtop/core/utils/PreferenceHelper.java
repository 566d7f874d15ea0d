/*
 * Static int, boolean and string getters and setters over one private SharedPreferences file, plus
 * the key names stored in it. Each setter commits synchronously, so it blocks the calling thread
 * until the write finishes.
 */
package com.alteto.adtop.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * 闪屏图片对应的广告平台Id
     */
    public static final String KEY_SPLASH_ID = "adtop_splash_id";
    /**
     * Keys for the app id, the app key and the raw parameter JSON.
     */
    public static final String KEY_APPID = "adtop_appId";
    public static final String KEY_APPKEY = "adtop_appKey";
    public static final String KEY_PARAMS_JSON = "adtop_params_json";


    /**
     * Every method opens this same file, so keys of all types share one namespace. Reading a key
     * with a getter of a different type throws ClassCastException.
     */
    private static final String PREFERENCE = "AdTop";

    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit returns whether the write succeeded, but that result is dropped here and in the
        // other setters.
        editor.commit();
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns false for a missing key, since no caller default is taken.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static void setStringValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key has never been set.
     */
    public static String getStringValue(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

}
