package com.alteto.adtop.api.interstitial;

import com.alteto.adtop.api.err.AdError;

public interface InterstitialAdLoadCallback {

    void onInterstitialCached();

    void onInterstitialLoadFail(AdError adError);
}
