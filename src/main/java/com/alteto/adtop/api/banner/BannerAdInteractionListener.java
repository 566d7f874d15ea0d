package com.alteto.adtop.api.banner;

public interface BannerAdInteractionListener {

    void onAdShow();

    void onAdClicked();

    void onAdClosed();
}
