/*
 * Loads and shows a rewarded video through the NGA SDK. loadAd checks the callback, listener,
 * slot, activity and a non-empty code id, then requests a video. When the SDK reports the video
 * ready, the controller is kept and cached is reported. showAd plays that controller, or reports a
 * video error if none has arrived yet. SDK events go to the interaction listener, and completion
 * is reported as a verified reward followed by video complete. isReady always answers true, so
 * callers can reach showAd before the video is cached.
 */
package com.alteto.adtop.adapter.m9games;

import android.app.Activity;
import android.text.TextUtils;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;

import com.alteto.adtop.adapter.IRewardVideoAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.api.reward.RewardAdInteractionListener;
import com.alteto.adtop.api.reward.RewardVideoLoadCallback;
import com.alteto.adtop.core.params.RewardParamVisitor;
import com.alteto.adtop.core.utils.Logger;

public class RewardVideoAdapter extends RewardParamVisitor implements IRewardVideoAdapter {

    /**
     * Kept so that showAd can report an error when no video is ready.
     */
    private RewardAdInteractionListener mRewardAdInteractionListener;
    /**
     * Null until onReadyAd and not cleared after playing, so a later showAd reuses the same
     * controller.
     */
    private NGAVideoController mController;

    @Override
    public void loadAd(final Activity activity, AdTopSlot adTopSlot,
                       final RewardVideoLoadCallback loadCallback, final RewardAdInteractionListener rewardAdInteractionListener) {
        // Stored before the null checks, so a null listener is stored too, and showAd then skips
        // its error report.
        mRewardAdInteractionListener = rewardAdInteractionListener;
        if (loadCallback == null) {
            Logger.e("RewardVideoLoadCallback 不能为null");
            return;
        }

        if (rewardAdInteractionListener == null) {
            Logger.e("RewardAdInteractionListener 不能为null");
            loadCallback.onRewardVideoLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        if (adTopSlot == null) {
            Logger.e("AdSlot 不能为null");
            loadCallback.onRewardVideoLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        if (activity == null) {
            Logger.e("activity 不能为null");
            loadCallback.onRewardVideoLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        // An empty code id fails here before any properties are built.
        if (TextUtils.isEmpty(getCodeId(adTopSlot.getCodeId()))) {
            loadCallback.onRewardVideoLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }
        // The app id is an empty string if M9gamesAdapter's init stored no keeper.
        NGAVideoProperties properties = new NGAVideoProperties(activity, M9gamesAdapter.getAppId(), getCodeId(adTopSlot.getCodeId()));
        properties.setListener(new NGAVideoListener() {
            @Override
            public void onCloseAd() {
                Logger.d("");
                // The SDK listener uses the final parameters captured here rather than the fields,
                // so a later loadAd does not redirect these events.
                rewardAdInteractionListener.onAdClose();
            }

            @Override
            public void onRequestAd() {
                Logger.d("");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T ad) {
                Logger.d("");
                mController = (NGAVideoController) ad;
                // Only this callback makes the controller available to showAd.
                loadCallback.onRewardVideoCached();
            }

            @Override
            public void onErrorAd(int code, String msg) {
                Logger.w("code:" + code + " ,msg:" + msg);
                // A load error is reported twice: as a video error to the listener and as a load
                // failure to the callback.
                rewardAdInteractionListener.onVideoError();
                loadCallback.onRewardVideoLoadFail(AdError.create(code, msg));
            }

            @Override
            public void onClickAd() {
                Logger.d("");
                rewardAdInteractionListener.onAdVideoBarClick();
            }

            @Override
            public void onShowAd() {
                Logger.d("");
                rewardAdInteractionListener.onAdShow();
            }

            @Override
            public void onCompletedAd() {
                Logger.d("");
                // The reward is reported with the fixed arguments true, 1, "", 0 and "", and
                // always before onVideoComplete.
                rewardAdInteractionListener.onRewardVerify(true, 1, "", 0, "");
                rewardAdInteractionListener.onVideoComplete();
            }
        });
        NGASDKFactory.getNGASDK().loadAd(properties);
    }

    @Override
    public void showAd(Activity activity) {
        // Without a ready controller, showAd does nothing if the listener was never stored.
        if (mController != null) {
            mController.showAd();
        } else if (mRewardAdInteractionListener != null) {
            mRewardAdInteractionListener.onVideoError();
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
