/*
 * Static holders for the Application and the active IAdapter, shared across the process;
 * ThirdSdkInit sets the adapter only after a successful init, and the ad loaders read it before
 * loading.
 */
package com.alteto.adtop.core;

import android.app.Application;

import com.alteto.adtop.adapter.IAdapter;

public class Globals {

    /**
     * 全局上下文
     */
    private static Application app;

    private static IAdapter iAdapter;

    public static Application getApp() {
        return app;
    }

    public static IAdapter getiAdapter() {
        return iAdapter;
    }

    public static void setApp(Application app) {
        Globals.app = app;
    }

    public static void setiAdapter(IAdapter iAdapter) {
        Globals.iAdapter = iAdapter;
    }
}
