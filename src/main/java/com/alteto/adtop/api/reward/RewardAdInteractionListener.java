package com.alteto.adtop.api.reward;

public interface RewardAdInteractionListener {

    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                        String errorMsg);

    void onSkippedVideo();
}
