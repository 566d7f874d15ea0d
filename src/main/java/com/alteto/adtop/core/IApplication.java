package com.alteto.adtop.core;

import android.app.Application;

/**
 * An application proxy named by proxy_application in adtop_plugin.properties; AdTopSdk.init
 * creates it and passes on the application's start.
 */
public interface IApplication {

    void onCreate(Application application);
}
