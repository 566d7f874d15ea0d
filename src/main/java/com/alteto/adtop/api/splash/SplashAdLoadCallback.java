package com.alteto.adtop.api.splash;

import com.alteto.adtop.api.err.AdError;

public interface SplashAdLoadCallback {

    /**
     * The result holds the splash view, which the game puts on screen itself.
     */
    void onSplashAdLoadSuccess(SplashAdLoadResult result);

    void onSplashAdLoadFail(AdError adError);
}
