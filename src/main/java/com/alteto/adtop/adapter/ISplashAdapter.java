package com.alteto.adtop.adapter;

import android.app.Activity;

import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.splash.SplashAdInteractionListener;
import com.alteto.adtop.api.splash.SplashAdLoadCallback;

public interface ISplashAdapter {

    void loadAd(Activity activity, AdTopSlot adTopSlot, SplashAdLoadCallback loadCallback,
                SplashAdInteractionListener interactionListener);
}
