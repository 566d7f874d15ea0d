/*
 * Loads and shows a csj full-screen video. loadAd checks its arguments and passes them to
 * loadVideo, which requests the ad. The load listener stores the ad in mAd and wires the show,
 * click, close, complete and skip events to the caller's listener. The cache callbacks set
 * mIsLoaded; isReady needs both that flag and mAd, so a caller waits for isReady before calling
 * showAd. Showing the ad clears the flag.
 */
package com.alteto.adtop.adapter.csj;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.alteto.adtop.adapter.IFullScreenVideoAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.api.video.VideoInteractionListener;
import com.alteto.adtop.api.video.VideoLoadCallback;
import com.alteto.adtop.core.utils.Logger;

public class FullScreenVideoAdapter implements IFullScreenVideoAdapter {

    /**
     * mAd is replaced on each successful load. mIsLoaded turns true at a cache callback and false
     * at the next show.
     */
    private TTFullScreenVideoAd mAd;
    private boolean mIsLoaded;

    /**
     * Returns after logging when the callback or the slot is null, before any request is made.
     */
    private void loadVideo(Context context, AdTopSlot adTopSlot, VideoLoadCallback loadCallback, VideoInteractionListener interactionListener) {
        if (loadCallback == null) {
            Logger.e("RewardVideoLoadCallback 不能为null");
            return;
        }
        if (adTopSlot == null) {
            Logger.e("AdSlot 不能为null");
            return;
        }
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        String csjExtraData = null;
        // The media extra stays null when the slot carries no extra data.
        if (adTopSlot.getExtraData() != null) {
            csjExtraData = adTopSlot.getExtraData().getCsjExtraData();
        }
        ttAdNative.loadFullScreenVideoAd(new AdSlot.Builder()
                .setCodeId(adTopSlot.getCodeId())
                .setUserID(adTopSlot.getUserID())
                .setMediaExtra(csjExtraData)
                .setOrientation(adTopSlot.getOrientation() != AdTopSlot.ORIENTATION_LANDSCAPE
                        ? AdTopSlot.ORIENTATION_VERTICAL : AdTopSlot.ORIENTATION_LANDSCAPE)
                .setAdLoadType(TTAdLoadType.LOAD) // 用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载
                .build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(Logger.TAG, "Callback --> onError: " + code + ", " + message);
                // The SDK error code is passed through as the AdError code.
                loadCallback.onVideoLoadFail(AdError.create(code));
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A loaded ad is not yet ready; mIsLoaded keeps its value until a cache callback.
                FullScreenVideoAdapter.this.mAd = ad;
                Log.e(Logger.TAG, "Callback --> onRewardVideoAdLoad");


                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(Logger.TAG, "Callback --> rewardVideoAd show");
                        if (null != interactionListener) {
                            interactionListener.onAdShow();
                        }
                        // Once the ad is shown, isReady returns false until another load is
                        // cached.
                        mIsLoaded = false;
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(Logger.TAG, "Callback --> rewardVideoAd bar click");
                        if (null != interactionListener) {
                            interactionListener.onAdVideoBarClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(Logger.TAG, "Callback --> rewardVideoAd close");
                        if (null != interactionListener) {
                            interactionListener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(Logger.TAG, "Callback --> rewardVideoAd complete");
                        if (null != interactionListener) {
                            interactionListener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(Logger.TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                        if (null != interactionListener) {
                            interactionListener.onSkippedVideo();
                        }
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d(Logger.TAG, "Callback --> onRewardVideoCached");
                mIsLoaded = true;
            }

            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.d(Logger.TAG, "Callback --> onRewardVideoCached");
                mIsLoaded = true;
                loadCallback.onVideoCached();
            }
        });

    }

    @Override
    public boolean isReady() {
        return mIsLoaded && mAd != null;
    }

    @Override
    public void loadAd(Activity activity, AdTopSlot adTopSlot, VideoLoadCallback loadCallback, VideoInteractionListener interactionListener) {
        if (loadCallback == null) {
            Logger.e("RewardVideoLoadCallback 不能为null");
            return;
        }
        if (interactionListener == null) {
            Logger.e("RewardAdInteractionListener 不能为null");
            return;
        }
        loadVideo(activity, adTopSlot, loadCallback, interactionListener);
    }

    @Override
    public void showAd(Activity activity) {
        mAd.showFullScreenVideoAd(activity);
    }

}
