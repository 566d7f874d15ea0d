/*
 * Reads plugin class names from a properties asset bundled with the app and creates an ad adapter
 * and a proxy application from them by reflection. getAdapter and getProxyApplication each get
 * their name from a private lookup that fills the shared Properties on first use, then call the
 * class's no-argument constructor. A missing name or any failure is logged and yields null. The
 * getInstance singleton keeps the loaded properties for later calls.
 */
package com.alteto.adtop.core.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.core.IApplication;
import com.alteto.adtop.core.utils.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class PluginFactory {

    /**
     * Opened through the context's AssetManager and decoded as UTF-8.
     */
    private static String PROPERTIES_FILE_NAME = "adtop_plugin.properties";

    private static PluginFactory instance;
    /**
     * Shared by both name lookups: whichever runs first loads the whole file, so class_name and
     * proxy_application come from the same load.
     */
    Properties properties = new Properties();

    private PluginFactory() {

    }

    /**
     * Resolves the class_name entry to a Class without instantiating it. The cast is unchecked, so
     * a class that is not an IAdapter still comes back here. Returns null when the name is missing
     * or cannot be loaded.
     */
    private Class<IAdapter> getClass(Context context) {
        Class<IAdapter> clz = null;
        String className = getPluginName(context);
        if (!TextUtils.isEmpty(className)) {
            try {
                clz = (Class<IAdapter>) Class.forName(className);
            } catch (Throwable e) {
                Logger.d("DefaultAdapterClasses#getClass error:" + className);
                Logger.d(Log.getStackTraceString(e));
            }
        }
        if (null == clz) {
            Logger.e("PluginFactory getClass error");
        }
        return clz;
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized PluginFactory getInstance() {
        if (null == instance) {
            instance = new PluginFactory();
        }
        return instance;
    }

    private String getPluginName(Context context) {
        // The file is read only while properties is empty, so a failed or empty load is retried
        // on the next call.
        if (properties.isEmpty()) {
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(
                    PROPERTIES_FILE_NAME), "UTF-8")) {
                properties.load(reader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Also reached when the asset could not be opened, in which case the key is absent and
        // null is returned.
        if (properties.containsKey("class_name")) {
            return properties.getProperty("class_name");
        }
        return null;
    }

    /**
     * Uses the same lazy load as getPluginName, so a load done by either method serves both.
     */
    private String getProxyApplicationName(Context context) {
        if (properties.isEmpty()) {
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(
                    PROPERTIES_FILE_NAME), "UTF-8")) {
                properties.load(reader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (properties.containsKey("proxy_application")) {
            return properties.getProperty("proxy_application");
        }
        return null;
    }

    /**
     * Catching Throwable covers an unknown class, a missing or inaccessible no-argument
     * constructor and a class that is not an IAdapter. Each of these, like an empty or missing
     * name, returns null.
     */
    public IAdapter getAdapter(Context context) {
        String className = getPluginName(context);
        IAdapter adapter = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                adapter = (IAdapter) Class.forName(className).newInstance();
            } catch (Throwable e) {
                Logger.d("PluginFactory#getAdapter error:" + className);
                Logger.d(Log.getStackTraceString(e));
            }
        }
        return adapter;
    }

    /**
     * Mirrors getAdapter, but for the proxy_application entry cast to IApplication.
     */
    public IApplication getProxyApplication(Context context) {
        String className = getProxyApplicationName(context);
        IApplication application = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                application = (IApplication) Class.forName(className).newInstance();
            } catch (Throwable e) {
                Logger.d("PluginFactory#getAdapter error:" + className);
                Logger.d(Log.getStackTraceString(e));
            }
        }
        return application;
    }
}
