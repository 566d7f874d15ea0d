/*
 * Loads one express banner through TTAdSdk and shows it as a floating view added straight to the
 * activity's window, at the top or the bottom. loadAd keeps the listener and window manager in
 * fields and requests the ad. On success it takes off any earlier banner, wires clicks, shows and
 * dislike through bindEvent, adds the view, and then renders it. removeAd takes the current view
 * off the window and reports the close; it runs on reload and when the user picks a dislike
 * reason.
 */
package com.alteto.adtop.adapter.csj;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.alteto.adtop.adapter.IBannerAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.banner.BannerAdInteractionListener;
import com.alteto.adtop.api.banner.BannerLoadCallback;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.core.utils.Logger;

import java.util.List;

public class BannerAdapter implements IBannerAdapter {
    /**
     * Current banner and its view. removeAd does not clear adView, so it still points at the last
     * view added.
     */
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    private View adView;

    private WindowManager windowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private BannerAdInteractionListener bannerAdInteractionListener;

    /**
     * With a null listener nothing is bound, so neither the interaction events nor the dislike
     * removal are wired for that banner.
     */
    private void bindEvent(Activity activity, TTNativeExpressAd ad, BannerAdInteractionListener bannerAdInteractionListener) {

        if (null == bannerAdInteractionListener) {
            return;
        }

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                bannerAdInteractionListener.onAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                bannerAdInteractionListener.onAdShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (msg == null ? "" : msg) + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc");
            }
        });

        // Choosing a dislike reason removes the banner, which in turn fires onAdClosed.
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                removeAd();
            }

            @Override
            public void onCancel() {
            }
        });

    }

    @Override
    public void loadAd(Activity activity, AdTopSlot adTopSlot, BannerLoadCallback loadCallback, BannerAdInteractionListener bannerAdInteractionListener) {
        // Stored before the null checks so that removeAd can report the close. If activity is null,
        // windowManager keeps the value from an earlier call.
        this.bannerAdInteractionListener = bannerAdInteractionListener;
        if (null != activity) {
            windowManager = activity.getWindowManager();
        }
        if (loadCallback == null) {
            Logger.e("SplashAdLoadCallback 不能为null");
            return;
        }
        if (adTopSlot == null) {
            Logger.e("AdSlot 不能为null");
            loadCallback.onFailedToLoad(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        // One ad per request. The load type follows the slot's preload flag, and the same flag
        // later decides whether the result is shown.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adTopSlot.getCodeId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(adTopSlot.isPreLoad() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(300, 75)
                .build();
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e("banner load error : " + code + ", " + message);
                // SDK load errors are reported under one adapter error code; the SDK code and
                // message go only to the log.
                loadCallback.onFailedToLoad(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Logger.d("banner load onNativeExpressAdLoad");
                // An empty result is a failure, as an error is.
                if (ads == null || ads.size() == 0) {
                    loadCallback.onFailedToLoad(AdError
                            .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
                    return;
                }
                // onLoaded is sent as soon as any ad arrives. A preload stops here, so its ad is
                // neither kept nor shown.
                loadCallback.onLoaded();
                if (adTopSlot.isPreLoad()) return;
                mTTAd = ads.get(0);
                // Zero leaves the interval unset; any other value is passed on as the slide
                // interval.
                if (adTopSlot.getSlideIntervalTime() != 0) {
                    mTTAd.setSlideIntervalTime(adTopSlot.getSlideIntervalTime());
                }
                // A reload first takes the previous banner off the window.
                removeAd();
                adView = mTTAd.getExpressAdView();
                bindEvent(activity, mTTAd, bannerAdInteractionListener);
                if (adView == null) {
                    loadCallback.onFailedToLoad(AdError
                            .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
                    return;
                }
                mLayoutParams = new WindowManager.LayoutParams();
                // Not focusable and not touch-modal: the banner gets no key focus, and touches
                // outside it pass to the window behind.
                mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // banner location: 1 = top, 0 = bottom
                if (adTopSlot.getBannerLocation() == AdTopSlot.BANNER_LOCATION_TOP) {
                    mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    mLayoutParams.y = 0;
                } else if (adTopSlot.getBannerLocation() == AdTopSlot.BANNER_LOCATION_BOTTOM) {
                    mLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }
                // Needs windowManager from a non-null activity. render runs only after the view is
                // in the window.
                windowManager.addView(adView, mLayoutParams);
                mTTAd.render();
            }
        });
    }


    @Override
    public void removeAd() {
        // Does nothing before the first banner is added. removeView throws when the view is no
        // longer attached; the catch swallows that, and onAdClosed is skipped. So a second
        // removeAd for the same view reports no second close.
        if (null != adView && null != windowManager) {
            try {
                windowManager.removeView(adView);
                if (null != bannerAdInteractionListener) {
                    bannerAdInteractionListener.onAdClosed();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
