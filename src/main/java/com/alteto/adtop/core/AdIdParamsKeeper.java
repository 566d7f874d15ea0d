package com.alteto.adtop.core;

/**
 * Gives the adapters the network's app id and key and maps a local code id to the network's code
 * id per ad type.
 */
public interface AdIdParamsKeeper {

    String getAppId();

    String getAppKey();

    String getBannerId(String localCodeId);

    String getInterstitialId(String localCodeId);

    String getRewardId(String localCodeId);

    String getSplashId(String localCodeId);
}
