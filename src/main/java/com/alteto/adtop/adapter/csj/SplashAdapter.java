/*
 * Requests a splash ad from TTAdSdk and hands its view to the caller through SplashAdLoadCallback.
 * loadAd checks the callback and slot, builds an AdSlot from the slot's code ID, image size and
 * preload choice, and starts a load with a 4000 ms timeout. The SDK listener turns errors,
 * timeouts and a null ad into onSplashAdLoadFail, wraps the splash view in a SplashAdLoadResult on
 * success, then relays click, show, skip and time-over events to the optional interaction
 * listener. No fields are kept, so each loadAd call stands on its own.
 */
package com.alteto.adtop.adapter.csj;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.alteto.adtop.adapter.ISplashAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.api.splash.SplashAdInteractionListener;
import com.alteto.adtop.api.splash.SplashAdLoadCallback;
import com.alteto.adtop.api.splash.SplashAdLoadResult;
import com.alteto.adtop.core.utils.Logger;

public class SplashAdapter implements ISplashAdapter {

    @Override
    public void loadAd(Activity activity, final AdTopSlot slot, final SplashAdLoadCallback loadCallback, final SplashAdInteractionListener interactionListener) {
        // A null callback can only be logged, as there is nowhere to report it; a null slot, by
        // contrast, is reported as a parameter error.
        if (loadCallback == null) {
            Logger.e("SplashAdLoadCallback 不能为null");
            return;
        }

        if (slot == null) {
            Logger.e("AdSlot 不能为null");
            loadCallback.onSplashAdLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // The accepted image width and height come unchanged from the slot.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(slot.getCodeId())
                .setImageAcceptedSize(slot.getImageAdWidth(),slot.getImageAdHeight());   //设置可接受图片宽高，单位pix

                // The slot's preload flag chooses between PRELOAD and LOAD.
                if(slot.isPreLoad()){
                    builder.setAdLoadType(TTAdLoadType.PRELOAD);
                } else {
                    builder.setAdLoadType(TTAdLoadType.LOAD);
                }

        ttAdNative.loadSplashAd(builder.build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                loadCallback.onSplashAdLoadFail(AdError.create(code));
            }

            @Override
            public void onTimeout() {
                // An SDK timeout, which the 4000 ms argument below bounds, is reported as
                // ERROR_CODE_TIME_OUT instead of an SDK code.
                loadCallback.onSplashAdLoadFail(AdError.create(AdError.ERROR_CODE_TIME_OUT));
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad is reported as a failure and returns before any listener is attached.
                if (ttSplashAd == null) {
                    loadCallback.onSplashAdLoadFail(AdError
                            .create(AdError.ERROR_CODE_ADN_SPLASH_VIEW_IS_NULL));
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                // Success is reported before the interaction listener is set, and the view from
                // getSplashView is passed on without a null check.
                loadCallback.onSplashAdLoadSuccess(new SplashAdLoadResult(view));

                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // Each event is forwarded only when a listener was supplied; with a null
                    // listener the events are dropped.
                    @Override
                    public void onAdClicked(View view, int type) {
                        if(interactionListener != null){
                            interactionListener.onAdClicked(view,type);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if(interactionListener != null){
                            interactionListener.onAdShow(view,type);
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        if(interactionListener != null){
                            interactionListener.onAdSkip();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {

                        if(interactionListener != null){
                            interactionListener.onAdTimeOver();
                        }
                    }
                });
            }
        },4000);//加载超时时间，毫秒
    }
}
