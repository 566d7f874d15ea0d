/*
 * Static Android helpers: a connectivity check, the app's display label, and loading a key=value
 * file from the assets, which PluginFactory uses for its plug-in list.
 */
package com.eu.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eu.sdk.log.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class SDKTools {

    public static boolean isNetworkAvailable(Context context) {
        // Returns false rather than throwing when the context or the connectivity service is
        // missing; otherwise it is true only when the active network reports itself connected.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getApplicationName(Context context) {
        // Label from the package manager; unlike isNetworkAvailable, this has no null check, so a
        // null context throws here.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * The key=value file of that name in the app's assets, read as UTF-8; null, after a log line,
     * when it can't be read.
     */
    public static Properties loadAssetProperties(Context context, String fileName) {
        Properties properties = new Properties();
        try {
            // Opening and decoding can both throw; any exception, a missing asset included, lands
            // in the catch and gives null.
            Reader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
            try {
                properties.load(reader);
            } finally {
                reader.close();
            }
            return properties;
        } catch (Exception e) {
            Log.d("EUSDK", "load " + fileName + " failed: " + Log.getStackTraceString(e));
            return null;
        }
    }
}
