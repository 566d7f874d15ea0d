package com.alteto.adtop.api.interstitial;

public interface IntertitialAdInteractionListener {

    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onSkippedVideo();
}
