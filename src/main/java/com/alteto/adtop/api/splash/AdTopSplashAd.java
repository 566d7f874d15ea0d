/*
 * Starts a splash ad load by handing the request to the splash adapter of the IAdapter in Globals,
 * once ThirdSdkInit reports INIT_SUCCESS. Unlike the other formats it keeps no adapter between
 * calls and offers no isReady or showAd. Results come only through the callback and listener
 * passed to loadAd.
 */
package com.alteto.adtop.api.splash;

import android.app.Activity;

import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.adapter.ISplashAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.utils.Logger;

public class AdTopSplashAd {

    private Activity mActivity;

    public AdTopSplashAd(Activity activity) {
        mActivity = activity;
        Logger.i("AdTopSplashAd#new instance");
    }


    public void loadAd(AdTopSlot adTopSlot,
                       SplashAdLoadCallback loadCallback,
                       SplashAdInteractionListener listener) {
        Logger.i("AdTopSplashAd#loadAd");

        IAdapter adapter = Globals.getiAdapter();
        if (adapter == null || ThirdSdkInit.INIT_STATE != ThirdSdkInit.InitState.INIT_SUCCESS) {
            if (loadCallback != null) {
                loadCallback.onSplashAdLoadFail(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            }
            return;
        }

        ISplashAdapter iSplashAdapter = adapter.getSplashAdapter();
        // A missing splash adapter gets its own code, ERROR_CODE_INIT_SPLASH_ADAPTER_ERROR, while
        // a missing global adapter or unfinished init reports ERROR_CODE_INIT_ADN_ADAPTER_ERROR.
        if (iSplashAdapter == null) {
            if (loadCallback != null) {
                loadCallback.onSplashAdLoadFail(AdError
                        .create(AdError.ERROR_CODE_INIT_SPLASH_ADAPTER_ERROR));
            }
            return;
        }

        // mActivity is passed on without a null check.
        iSplashAdapter.loadAd(mActivity, adTopSlot, loadCallback, listener);
    }


}
