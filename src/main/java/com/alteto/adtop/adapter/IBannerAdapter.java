package com.alteto.adtop.adapter;

import android.app.Activity;

import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.banner.BannerAdInteractionListener;
import com.alteto.adtop.api.banner.BannerLoadCallback;

public interface IBannerAdapter {

    void loadAd(Activity activity, AdTopSlot adTopSlot, BannerLoadCallback loadCallback,
                BannerAdInteractionListener bannerAdInteractionListener);

    void removeAd();
}
