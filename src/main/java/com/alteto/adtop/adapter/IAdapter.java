package com.alteto.adtop.adapter;

import com.alteto.adtop.api.AdTopConfig;

/**
 * One ad network: started once by ThirdSdkInit, then asked for an adapter per ad type. A getter
 * may return null when the network has no such ad type.
 */
public interface IAdapter {

    void init(AdTopConfig config);

    IBannerAdapter getBannerAdapter();

    IFullScreenVideoAdapter getFullScreenVideoAdapter();

    IInterstitialAdapter getInterstitialAdapter();

    IRewardVideoAdapter getRewardAdapter();

    ISplashAdapter getSplashAdapter();
}
