package com.alteto.adtop.api.reward;

import com.alteto.adtop.api.err.AdError;

public interface RewardVideoLoadCallback {

    void onRewardVideoCached();

    void onRewardVideoLoadFail(AdError adError);
}
