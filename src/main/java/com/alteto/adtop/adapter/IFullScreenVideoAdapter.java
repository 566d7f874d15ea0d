package com.alteto.adtop.adapter;

import android.app.Activity;

import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.video.VideoInteractionListener;
import com.alteto.adtop.api.video.VideoLoadCallback;

public interface IFullScreenVideoAdapter {

    void loadAd(Activity activity, AdTopSlot adTopSlot, VideoLoadCallback loadCallback,
                VideoInteractionListener listener);

    boolean isReady();

    void showAd(Activity activity);
}
