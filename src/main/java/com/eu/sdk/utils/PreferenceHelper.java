/*
 * Both methods use the same private preferences file, so a flag set here is read back by
 * getBoolean, and an unset key reads as false.
 */
package com.eu.sdk.utils;

import android.content.Context;

/**
 * Flags kept in the SDK's own shared preferences.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "eu_sdk_prefs";

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply writes in the background, so the call returns before the value reaches storage.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
