package com.eu.sdk;

import android.app.Activity;
import android.app.Application;

import com.eu.sdk.log.Log;

import java.util.Properties;

/**
 * The SDK's single instance: holds the application, the current activity and the settings, and
 * hands every result to the one listener that the game sets.
 */
public class EUSDK {

    /**
     * The SDK settings file in the app's assets.
     */
    public static final String CONFIG_FILE_NAME = "eu_developer_config.properties";

    private static EUSDK instance;

    private Application application;
    private Activity context;
    private SDKParams developInfo;
    private IEUSDKListener listener;

    private EUSDK() {
    }

    public static EUSDK getInstance() {
        if (instance == null) {
            instance = new EUSDK();
        }
        return instance;
    }

    /**
     * Called from EUApplication.onCreate: keeps the application, loads the settings and lets
     * InitController wait for the main activity.
     */
    public void onAppCreate(Application application) {
        this.application = application;
        Properties settings = SDKTools.loadAssetProperties(application, CONFIG_FILE_NAME);
        this.developInfo = new SDKParams(settings != null ? settings : new Properties());
        InitController.getInstance().initOnApplicationCreate();
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    public void setSDKListener(IEUSDKListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg) {
        Log.d("EUSDK", "onResult: " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(String result) {
        Log.d("EUSDK", "onLoginResult: " + result);
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void onExit() {
        if (listener != null) {
            listener.onExit();
        }
    }
}
