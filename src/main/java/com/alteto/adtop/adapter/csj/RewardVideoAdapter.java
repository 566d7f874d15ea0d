/*
 * Wraps a rewarded video ad from TTAdSdk behind IRewardVideoAdapter. loadAd rejects a missing
 * callback or listener, then loadVideo builds an AdSlot with the user ID, optional extra data and
 * a two-value orientation and requests the ad. The SDK listener stores the ad, logs each event,
 * reports failure and cache completion to the load callback, and forwards show, click, close,
 * completion, error, reward verification and skip events to the interaction listener. mAd and
 * mIsLoaded are written by those callbacks and read by isReady and showAd, so readiness appears
 * only after a cached callback and ends once the ad shows.
 */
package com.alteto.adtop.adapter.csj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.alteto.adtop.adapter.IRewardVideoAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.api.reward.RewardAdInteractionListener;
import com.alteto.adtop.api.reward.RewardVideoLoadCallback;
import com.alteto.adtop.core.utils.Logger;

public class RewardVideoAdapter implements IRewardVideoAdapter {
    /**
     * Latest ad from a load or cached callback; null until one arrives.
     */
    private TTRewardVideoAd mAd;
    /**
     * Set by a cached callback and cleared when a new ad loads or the ad shows; isReady needs it
     * together with a non-null mAd.
     */
    private boolean mIsLoaded;

    /**
     * Called from loadAd, which has already rejected a null callback and listener; a null slot is
     * caught here and only logged, so loadCallback gets no failure.
     */
    private  void loadVideo(final Context context, final AdTopSlot slot, final RewardVideoLoadCallback loadCallback, final RewardAdInteractionListener rewardAdInteractionListener){
        if (loadCallback == null) {
            Logger.e("RewardVideoLoadCallback 不能为null");
            return;
        }

        if (slot == null) {
            Logger.e("AdSlot 不能为null");
            return;
        }

        // The Activity from loadAd is passed here as a Context.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        //创建广告请求参数AdSlot
        String mediaExtra = null;
        // Without extra data, mediaExtra stays null and is handed to the builder as null.
        if(slot.getExtraData() != null){
            mediaExtra = slot.getExtraData().getCsjExtraData();
        }
        // Orientation is folded to two values: ORIENTATION_LANDSCAPE stays landscape and any other
        // value, for example 0 or 3, becomes ORIENTATION_VERTICAL. The load type is always LOAD
        // whatever slot.isPreLoad() returns.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getCodeId())
                .setUserID(slot.getUserID())
                .setMediaExtra(mediaExtra)
                .setOrientation(slot.getOrientation() != AdTopSlot.ORIENTATION_LANDSCAPE
                        ? AdTopSlot.ORIENTATION_VERTICAL : AdTopSlot.ORIENTATION_LANDSCAPE)//设置广告视频方向，2以外都按1处理
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        //请求广告
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(Logger.TAG, "Callback --> onError: " + code + ", " + message);
                // The SDK message goes only to the log; the callback gets an AdError built from
                // the code.
                loadCallback.onRewardVideoLoadFail(AdError.create(code));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mAd = ad;
                // The ad is stored at once, but isReady stays false until a cached callback
                // arrives.
                mIsLoaded = false;
                Log.e(Logger.TAG, "Callback --> onRewardVideoAdLoad");
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(Logger.TAG, "Callback --> rewardVideoAd show");

                        if(rewardAdInteractionListener != null){
                            rewardAdInteractionListener.onAdShow();
                        }

                        // Cleared after the listener is notified, so isReady is false from the
                        // show onward until a later load is cached.
                        mIsLoaded = false;
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(Logger.TAG, "Callback --> rewardVideoAd bar click");

                        if(rewardAdInteractionListener != null){
                            rewardAdInteractionListener.onAdVideoBarClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(Logger.TAG, "Callback --> rewardVideoAd close");

                        if(rewardAdInteractionListener != null){
                            rewardAdInteractionListener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(Logger.TAG, "Callback --> rewardVideoAd complete");

                        if(rewardAdInteractionListener != null){
                            rewardAdInteractionListener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(Logger.TAG, "Callback --> rewardVideoAd error");

                        if(rewardAdInteractionListener != null){
                            rewardAdInteractionListener.onVideoError();
                        }
                    }

                    public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle extraInfo) {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // All five verification values are logged and then passed to the listener
                        // unchanged.
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        Log.e(Logger.TAG, "Callback --> " + logString);

                        if(rewardAdInteractionListener != null){
                            rewardAdInteractionListener.onRewardVerify(rewardVerify,rewardAmount,rewardName,errorCode,errorMsg);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(Logger.TAG, "Callback --> rewardVideoAd has onSkippedVideo");

                        if(rewardAdInteractionListener != null){
                            rewardAdInteractionListener.onSkippedVideo();
                        }
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(Logger.TAG, "Callback --> onRewardVideoCached");
                // This overload sets the flag without calling loadCallback; only the overload that
                // receives the ad reports onRewardVideoCached.
                mIsLoaded = true;
            }

            // Replaces mAd with the cached instance before marking it ready and notifying, so
            // showAd uses that instance.
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                mAd = ttRewardVideoAd;
                Log.d(Logger.TAG, "Callback --> onRewardVideoCached(TTRewardVideoAd ad)");
                mIsLoaded = true;
                loadCallback.onRewardVideoCached();
            }
        });

    }

    @Override
    public boolean isReady() {
        return mAd != null && mIsLoaded;
    }

    @Override
    public void loadAd(Activity activity, final AdTopSlot slot, final RewardVideoLoadCallback callback, final RewardAdInteractionListener listener) {
        if (callback == null) {
            Logger.e("RewardVideoLoadCallback 不能为null");
            return;
        }

        // Unlike the interstitial adapter, a missing interaction listener stops the load here; a
        // null slot is checked later, in loadVideo.
        if (listener == null) {
            Logger.e("RewardAdInteractionListener 不能为null");
            return;
        }

        loadVideo(activity,slot,callback,listener);
    }

    @Override
    public void showAd(Activity activity) {
        // Only mAd is checked, not mIsLoaded, so test isReady first to show only a cached ad.
        if (mAd != null) {
            mAd.showRewardVideoAd(activity);
        }

    }
}
