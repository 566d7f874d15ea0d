/*
 * Entry point that stores the Application globally and runs onCreate on a plugin proxy application
 * if one is found. It then registers an agreement callback. ThirdSdkInit.init runs from every
 * onResult call, whether the flag is true or false. An exception thrown while registering is
 * logged and not rethrown.
 */
package com.alteto.adtop.api;

import android.app.Application;
import android.util.Log;

import com.eu.sdk.IAgreement;
import com.eu.sdk.plugin.EUAgreement;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.IApplication;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.base.PluginFactory;
import com.alteto.adtop.core.utils.Logger;

public class AdTopSdk {

    public static void init(Application app, AdTopConfig config) {
        Logger.i("AdTopSdk#init");
        // Must come first, because the proxy lookup on the next step reads the app back through
        // Globals.getApp().
        Globals.setApp(app);

        IApplication applicationProxy = PluginFactory.getInstance().getProxyApplication(Globals.getApp());
        if (applicationProxy != null) {
            applicationProxy.onCreate(app);
        }

        try {
            EUAgreement.getInstance().addCallback(new IAgreement.Callback() {
                @Override
                public void onResult(boolean withAgreeToStartSdkRequestAd) {
                    Logger.i("AdTopSdk#EUAgreembent：onResult：" + withAgreeToStartSdkRequestAd);
                    ThirdSdkInit.init(config);
                }
            });
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }
}
