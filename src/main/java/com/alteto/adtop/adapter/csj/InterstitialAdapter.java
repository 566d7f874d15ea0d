/*
 * Wraps a full-screen video ad from TTAdSdk behind IInterstitialAdapter. loadAd builds an AdSlot
 * from the AdTopSlot and requests the ad. The SDK listener stores the loaded ad, reports failures
 * and cache completion to the load callback, and relays show, click, close, complete and skip
 * events to the optional interaction listener. The stored ad and mIsLoaded are written by those
 * callbacks and read by isReady and showAd, so readiness appears only after a cached callback.
 */
package com.alteto.adtop.adapter.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.alteto.adtop.adapter.IInterstitialAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.api.interstitial.InterstitialAdLoadCallback;
import com.alteto.adtop.api.interstitial.IntertitialAdInteractionListener;
import com.alteto.adtop.core.utils.Logger;

public class InterstitialAdapter implements IInterstitialAdapter {
    /**
     * Replaced on each load or cached callback that carries an ad; null until the first load
     * succeeds, and while null showAd does nothing.
     */
    private TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Set true when the video is cached and cleared when an ad loads or is shown. Together with a
     * non-null ad it decides isReady, so a shown ad is not ready again until another load caches.
     */
    private boolean mIsLoaded;

    @Override
    public boolean isReady() {
        return this.mttFullVideoAd != null && this.mIsLoaded;
    }

    @Override
    public void loadAd(final Activity activity, final AdTopSlot slot, final InterstitialAdLoadCallback loadCallback, final IntertitialAdInteractionListener interactionListener) {
        // Each check logs and returns, so a null callback or slot means no request is made and no
        // callback ever fires.
        if (loadCallback == null) {
            Logger.e("IntertitialAdLoadCallback 不能为null");
            return;
        }

        if (slot == null) {
            Logger.e("AdSlot 不能为null");
            return;
        }

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Preload versus normal load follows slot.isPreLoad(), while the expected size and
        // orientation are taken unchanged from the slot.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getCodeId())//广告代码位 ID
                .setExpressViewAcceptedSize(slot.getImageAdWidth(),slot.getImageAdHeight())//渲染广告时的期望大小
                .setSupportDeepLink(true)
                .setOrientation(slot.getOrientation())//设置广告视频方向
                .setAdLoadType(slot.isPreLoad()? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .build();

        //请求广告
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only the numeric code reaches the caller; the SDK message is dropped.
                loadCallback.onInterstitialLoadFail(AdError.create(code));
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                mttFullVideoAd = ttFullScreenVideoAd;
                // A freshly loaded ad is not ready yet, because readiness waits for one of the
                // cached callbacks.
                mIsLoaded = false;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Clearing here turns isReady false as soon as the ad starts showing, so
                        // the same ad is not reported ready twice.
                        mIsLoaded = false;
                        if(interactionListener != null){
                            interactionListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if(interactionListener != null){
                            interactionListener.onAdVideoBarClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if(interactionListener != null){
                            interactionListener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if(interactionListener != null){
                            interactionListener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        if(interactionListener != null){
                            interactionListener.onSkippedVideo();
                        }
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                // This overload marks the ad ready but does not notify loadCallback; only the
                // overload that receives the ad calls onInterstitialCached.
                mIsLoaded = true;
            }

            // Stores the cached instance before signalling, so isReady and showAd act on that
            // instance.
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                mttFullVideoAd = ttFullScreenVideoAd;
                mIsLoaded = true;
                loadCallback.onInterstitialCached();
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Only the ad reference is checked here, not mIsLoaded, so callers that need a cached ad
        // should test isReady first.
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(activity);
        }
    }
}
