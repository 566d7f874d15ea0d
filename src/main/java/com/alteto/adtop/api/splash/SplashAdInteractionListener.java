package com.alteto.adtop.api.splash;

import android.view.View;

public interface SplashAdInteractionListener {

    void onAdClicked(View view, int type);

    void onAdShow(View view, int type);

    void onAdSkip();

    void onAdTimeOver();
}
