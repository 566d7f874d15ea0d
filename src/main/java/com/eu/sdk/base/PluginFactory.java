/*
 * Lazy singleton that maps a plug-in type number to a class name in the asset list and builds that
 * class by reflection. The list is read on the first lookup through EUSDK's application and then
 * cached. A missing file leaves plugins null, so every later lookup tries to read it again. Each
 * plug-in class needs a public constructor that takes an Activity.
 */
package com.eu.sdk.base;

import android.app.Activity;
import android.text.TextUtils;

import com.eu.sdk.EUSDK;
import com.eu.sdk.SDKTools;
import com.eu.sdk.log.Log;

import java.util.Properties;

/**
 * Creates the plug-ins named in the plug-in list in the assets ("type=class name" lines), each
 * with the current activity.
 */
public class PluginFactory {

    public static final String PLUGIN_FILE_NAME = "eu_plugin_config.properties";

    public static final int PLUGIN_TYPE_USER = 1;
    public static final int PLUGIN_TYPE_PAY = 2;
    public static final int PLUGIN_TYPE_DOWNLOAD = 3;
    public static final int PLUGIN_TYPE_AGREEMENT = 8;

    private static PluginFactory instance;
    private Properties plugins;

    private PluginFactory() {
    }

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * synchronized so that concurrent first lookups read the file only once and then see the same
     * cached list.
     */
    private synchronized String getPluginName(int type) {
        if (plugins == null) {
            plugins = SDKTools.loadAssetProperties(EUSDK.getInstance().getApplication(), PLUGIN_FILE_NAME);
            if (plugins == null) {
                return null;
            }
        }
        // Keys are the decimal type numbers: type 2 reads the line keyed "2", and an absent key
        // gives null.
        return plugins.getProperty(String.valueOf(type));
    }

    public boolean isSupportPlugin(int type) {
        return !TextUtils.isEmpty(getPluginName(type));
    }

    /**
     * A new instance of the type's plug-in, built with the current activity; null when the list
     * has no such type or the class cannot be built.
     */
    public Object initPlugin(int type) {
        String className = getPluginName(type);
        if (TextUtils.isEmpty(className)) {
            Log.d("EUSDK", "no plugin of type " + type);
            return null;
        }
        try {
            // trim drops stray spaces around the name. Any Throwable gives null: a missing class,
            // no Activity constructor, or a constructor that throws.
            return Class.forName(className.trim()).getConstructor(Activity.class).newInstance(EUSDK.getInstance().getContext());
        } catch (Throwable e) {
            Log.d("EUSDK", "initPlugin " + className + " failed: " + Log.getStackTraceString(e));
            return null;
        }
    }
}
