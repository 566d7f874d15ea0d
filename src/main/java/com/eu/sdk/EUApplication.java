package com.eu.sdk;

import android.app.Application;

/**
 * The game's Application extends this one, so the SDK starts with the app.
 */
public class EUApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EUSDK.getInstance().onAppCreate(this);
    }
}
