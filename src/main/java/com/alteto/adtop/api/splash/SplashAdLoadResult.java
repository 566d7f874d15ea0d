/*
 * Pairs a loaded splash ad's View with the listener for its interactions; the view is set at
 * construction and both can be replaced later through the setters.
 */
package com.alteto.adtop.api.splash;

import android.view.View;

/**
 * Splash广告数据加载结果
 */
public class SplashAdLoadResult {
    /**
     * Splash广告view
     */
    private View mSplashView;
    /**
     * 广告监听回调
     */
    private SplashAdInteractionListener mInteractionListener;

    public SplashAdLoadResult(View splashView) {
        this.mSplashView = splashView;
    }

    /**
     * Null until setInteractionListener is called, since the constructor sets only the view.
     */
    public SplashAdInteractionListener getInteractionListener() {
        return mInteractionListener;
    }

    public View getSplashView() {
        return mSplashView;
    }

    public void setInteractionListener(SplashAdInteractionListener mInteractionListener) {
        this.mInteractionListener = mInteractionListener;
    }

    public void setSplashView(View mSplashView) {
        this.mSplashView = mSplashView;
    }
}
