package com.alteto.adtop.core;

/**
 * Gives the adapters the network's app id and key and maps a local code id to the network's code
 * id per ad type.
 */
public interface AdIdParamsKeeper {

    String getAppId();

    String getAppKey();

    String getBannerId(String defValue);

    String getInterstitialId(String defValue);

    String getRewardId(String defValue);

    String getSplashId(String defValue);
}
