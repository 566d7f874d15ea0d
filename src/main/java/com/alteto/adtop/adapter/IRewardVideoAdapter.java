package com.alteto.adtop.adapter;

import android.app.Activity;

import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.reward.RewardAdInteractionListener;
import com.alteto.adtop.api.reward.RewardVideoLoadCallback;

public interface IRewardVideoAdapter {

    void loadAd(Activity activity, AdTopSlot adTopSlot, RewardVideoLoadCallback loadCallback,
                RewardAdInteractionListener listener);

    boolean isReady();

    void showAd(Activity activity);
}
