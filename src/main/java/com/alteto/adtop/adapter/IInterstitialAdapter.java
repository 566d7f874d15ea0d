package com.alteto.adtop.adapter;

import android.app.Activity;

import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.interstitial.InterstitialAdLoadCallback;
import com.alteto.adtop.api.interstitial.IntertitialAdInteractionListener;

public interface IInterstitialAdapter {

    void loadAd(Activity activity, AdTopSlot adTopSlot, InterstitialAdLoadCallback loadCallback,
                IntertitialAdInteractionListener interactionListener);

    boolean isReady();

    void showAd(Activity activity);
}
