package com.alteto.adtop.api.video;

public interface VideoInteractionListener {

    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onSkippedVideo();
}
